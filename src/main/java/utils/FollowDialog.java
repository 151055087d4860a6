/*
 * Shows a dialog with the followwindow layout as soon as it is constructed; its dismiss button
 * closes it.
 */
package utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syvovan.hehewan_app.R;

public class FollowDialog {

    private Context cxt;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public FollowDialog(Context cxt) {
        this.cxt = cxt;
        builder = new AlertDialog.Builder(cxt);
        show();
    }

    private void show() {
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        // The content is replaced after show(), because showing the AlertDialog is what installs
        // its default layout in the window.
        window.setContentView(R.layout.followwindow);
        Button bt = (Button) window.findViewById(R.id.bt_dismiss);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
