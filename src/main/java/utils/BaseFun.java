/*
 * Static helpers for short feedback. The Snackbar and Toast helpers return silently on a null
 * target or empty text. The dialog helpers build AlertDialogs with one button, two buttons or a
 * list. Every dialog built here blocks back-key and outside-touch cancelling, so it closes only
 * through its buttons or a list item tap. Button taps are forwarded to a CustomDialogInterface
 * when one is given.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class BaseFun {

    /**
     * Styled variant: short duration, the given minimum height in pixels, and a fully opaque
     * background (alpha 255) set through Color.argb.
     */
    public static void makeSnake(View view, int minHeight, String content)
    {
        if(view == null || TextUtils.isEmpty(content)){return;}
        Snackbar vSnackbar = Snackbar.make(view,content, Snackbar.LENGTH_SHORT);
        vSnackbar.getView().setMinimumHeight(minHeight);
        vSnackbar.getView().setBackgroundColor(Color.argb(255, 122, 189, 242));
        vSnackbar.show();
    }

    public static void makeSnake(View view,String content,int duration)
    {
        if(view == null || TextUtils.isEmpty(content)){return;}
        Snackbar.make(view,content, duration).show();
    }

    /**
     * Takes a string resource id, so only the null-view guard applies.
     */
    public static void makeSnake(View view,int stringid,int duration)
    {
        if(view == null){return;}
        Snackbar.make(view,stringid, duration).show();
    }

    public static void makeToast(Context context, String content)
    {
        if(context == null || TextUtils.isEmpty(content)){return;}
        Toast vTost = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // Centered on screen, then shifted 150 pixels down.
        vTost.setGravity(Gravity.CENTER, 0, 150);
        vTost.show();
    }

    public static void makeToast(Context context, int stringid)
    {
        if(context == null){return;}
        Toast.makeText(context, stringid, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message comes before the title here, while showCustomSingleDialog takes the title first.
     */
    public static void showPositiveDialog(Activity context, String message,String title)
    {
        showCustomSingleDialog(context, title, message,null);
    }

    public static void showPositiveDialog(Activity context, String message)
    {
        // The empty title becomes null below, so the dialog shows no title.
        showCustomSingleDialog(context,"",message,null);
    }

    public static void showCustomSingleDialog(Activity context,
                                              String title, String msg,
                                              final CustomDialogInterface process)
    {
        if(context == null){return;}
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Null or whitespace-only text becomes null, so the builder leaves that part out. For
        // example, a title of "  " gives a dialog with no title.
        AlertDialog dialog = builder.setMessage(msg == null || msg.trim().equals("")? null:msg)
                .setTitle(title == null || title.trim().equals("")? null:title)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no process, the button only closes the dialog.
                        if (process!=null)
                            process.onLeftProcess();
                    }
                })
                .show();
        // Applied to the dialog that show() returned. Because it is not cancelable, the back key
        // does nothing and the buttons are the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * The leftbtn label goes on the positive button, which calls onLeftProcess. The rightbtn label
     * goes on the negative button, which calls onRightProcess.
     */
    public static void showCustomDoubleDialog(Activity context,
                                              String title, String msg,
                                              CharSequence leftbtn,CharSequence rightbtn,
                                              final CustomDialogInterface process)
    {
        if(context == null){return;}
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        AlertDialog dialog = builder.setMessage(msg == null || msg.trim().equals("")? null:msg)
                .setTitle(title == null || title.trim().equals("")? null:title)
                .setPositiveButton(leftbtn,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (process!=null)
                            process.onLeftProcess();
                    }
                })
                .setNegativeButton(rightbtn,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (process!=null)
                            process.onRightProcess();
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     *  @param title  标题 当传空时 不显示 标题
     * @param data 字符数组  不允许传空
     * @param listener 选项监听
     */
    public static void showListViewDialog(Activity context, @Nullable String title,
                                          @NonNull CharSequence[] data, @NonNull DialogInterface.OnClickListener listener)
    {
        showListViewDialog(context,title,data,listener,null);
    }

    /**
     *  @param title  标题 当传空时 不显示 标题
     * @param data 字符数组  不允许传空
     * @param listener 选项监听
     * @param cancel 取消按钮显示文字 默认 取消
     */
    public static void showListViewDialog(Activity context, @Nullable String title,
                                          @NonNull CharSequence[] data, @NonNull DialogInterface.OnClickListener listener,
                                          @Nullable CharSequence cancel)
    {
        // The @NonNull data is still checked, and a null or zero-length array shows nothing.
        if(context == null|| data == null || data.length == 0){return;}
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null cancel gives a button labeled "取消". Any non-null text, even empty, is used as
        // given, and that button calls cancel() on the dialog.
        AlertDialog dialog = builder.setItems(data, listener)
                .setTitle(title == null || title.trim().equals("")? null:title)
                .setNegativeButton(cancel == null? "取消":cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Callbacks for the positive (left) and negative (right) buttons; the single-button dialog
     * calls only onLeftProcess.
     */
    public interface CustomDialogInterface{
        public void onLeftProcess();
        public void onRightProcess();
    }


    /**
     * The same left/right split, with the typed text passed in and a boolean returned.
     */
    public interface InputableDialogInterface
    {
        public boolean onLeftProcess(String input);
        public boolean onRightProcess(String input);
    }


    public interface ErrorInterface
    {
        public String setErrorMsg(String msg);
    }

}
