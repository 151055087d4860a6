/*
 * Resolves an app root directory, under external storage when it is mounted and otherwise under
 * the app's files directory, and caches it in static fields while setting DatasConfig.hasSDCard.
 * Most other helpers take plain path strings joined with file names, so directory arguments must
 * already end with a separator. Writers build on createSDdirs, createNewFile and getFile to
 * prepare targets before streaming bytes into them. The rest copy, move, rename, delete, list by
 * suffix, serialize objects to bytes and report free space or file size.
 */
package utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SD文件读取的帮助类
 */
public class SDFiletools {

	/**
	 * Cached external root; the empty string means not yet resolved, and both getAppRootPath and
	 * getUpdateApkPath fill and reuse it.
	 */
	private static String SDROOT = "";
	/**
	 * Cached internal root; getMemoryRoot can also fill it, but that path does not create the
	 * directory.
	 */
	private static String MEMROYROOT = "";
	
	public SDFiletools() {
	}

	/*
	 * 	获取应用的根目录：
	 * 		若存储卡存在返回存储卡
	 * 		若存储卡不存在返回内存卡
	 */
	public static String getAppRootPath(Context context){
		String vRootAppPath= "";
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){//如果有SD卡
			DatasConfig.hasSDCard = true;
			// Once set, the cached root is returned on later calls without checking that the
			// directory still exists.
			if(SDROOT.equals("")){
				SDROOT =android.os.Environment.getExternalStorageDirectory().getPath() + "/" //获取存储卡根目录
				+ DatasConfig.CLENTNAME + "/";
				File vFileRoot = new File(SDROOT);
				if (!vFileRoot.exists()) {
					vFileRoot.mkdirs();
				}
			}
			vRootAppPath = SDROOT;
		}else{
			DatasConfig.hasSDCard = false;
			if(MEMROYROOT.equals("")){
				MEMROYROOT = context.getFilesDir().getAbsolutePath() + File.separator //获取内存根目录
				+ DatasConfig.CLENTNAME + File.separator;
				File vFileRoot = new File(MEMROYROOT);
				if (!vFileRoot.exists()) {
					vFileRoot.mkdirs();
				}
			}
			vRootAppPath = MEMROYROOT;
		}
		return vRootAppPath;
	}
	
	/*
	 * 	获取apk更新包的系统的存放路径：( Update.apk文件会存放在这里 )
	 * 		若存储卡存在返回存储卡
	 * 		若存储卡不存在返回内存卡
	 */
	public static String getUpdateApkPath(Context context){
		String vApkPath = "";
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			DatasConfig.hasSDCard = true;
			// This shares the cache with getAppRootPath and creates the root it caches, but callers
			// must create the apk folder themselves. For example, a root ".../CLENTNAME/" gives
			// ".../CLENTNAME/apk/".
			if(SDROOT.equals("")){
				SDROOT = android.os.Environment.getExternalStorageDirectory().getPath() + "/"
				+ DatasConfig.CLENTNAME + "/";
				new File(SDROOT).mkdirs();
			}
			vApkPath = SDROOT + "apk/";
		}else{
			DatasConfig.hasSDCard = false;
			if(MEMROYROOT.equals("")){
				MEMROYROOT = context.getFilesDir().getAbsolutePath() + File.separator + DatasConfig.CLENTNAME + File.separator; 
				new File(MEMROYROOT).mkdirs();
			}
			vApkPath = MEMROYROOT + "apk" + File.separator;
		}
		return vApkPath;
	}
	
	
	//内存卡根路径
	public static String getMemoryRoot(Context context){		
		// Unlike the two path getters above, this neither creates the directory nor updates
		// DatasConfig.hasSDCard.
		if (MEMROYROOT == null || MEMROYROOT.equals("")) {
			MEMROYROOT = context.getFilesDir().getAbsolutePath() + File.separator + DatasConfig.CLENTNAME + File.separator; 
		}
		return MEMROYROOT;
	}
	
	/**
	 * Any existing file is deleted first so that getFile creates a new empty one; if the delete
	 * fails, getFile finds it still present and returns it with its old contents.
	 */
	public static File createNewFile(String fileName) throws IOException{
		File vFile = new File(fileName);
		if(vFile.exists()){
			vFile.delete();
		}
		return getFile(fileName);
	}
	
	
	 /**
     * 按照给定的绝对路径filePath生成目录 和 文件filePath,不会覆盖已存在的目录或文件
     *
     * @param filePath
     * @return 给定的filePath文件对象
     */
    public static File getFile(String filePath) throws IOException {
    	Log.d("xmx", "getFile:"+filePath);
        File vFilePath = new File(filePath);
        // An existing path, file or directory, is returned untouched; createNewFile throws
        // IOException if the parent could not be made.
        if (!vFilePath.exists()) {
            File parent = vFilePath.getParentFile();
            Log.d("xmx", "getFile parent:"+parent);
            if (!parent.exists()) {
            	Log.d("xmx", "!parent.exists()");
                parent.mkdirs();
            }
            Log.d("xmx", "getFile parent1:"+parent);
            vFilePath.createNewFile();
            Log.d("xmx", "getFile parent2:"+parent);
        }
        return vFilePath;
    }
	
	/**
	 * 序列化对象 
	 * @param vo 需要系列化的对象
	 * @return    byte[]
	 * @throws IOException
	 */
	public static byte[] serializeVo(Serializable vo)throws IOException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new ObjectOutputStream(baos);
			dos.writeObject(vo);
			return baos.toByteArray();
		} finally {
			closeStream(dos);
			closeStream(baos);
		}
	}
	
	/**
	 * 反序列化
	 * @param data
	 * @return 
	 * @throws IOException
	 */
	public static Object deserializeVo(byte[] data) throws IOException {
		ByteArrayInputStream bais = null;
		ObjectInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(data);
			dis = new ObjectInputStream(bais);
			// ClassNotFoundException is rethrown as IOException with a fixed message, so callers
			// handle a single exception type.
			return dis.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("class not found exception.");
		} finally {
			closeStream(dis);
			closeStream(bais);
		}
	}
	
	/**
	 * 关闭流
	 * @param closeAble
	 */
	public static void closeStream(Closeable closeAble) {
		// Null is accepted and close failures are swallowed, so a finally block can close several
		// streams one after another.
		if (closeAble != null) {
			try {
				closeAble.close();
			} catch (IOException e) {
				//do nothing;
			}
		}
	}

	public static boolean fileExists(String fileName){
		File vFile = new File(fileName);
		return vFile.exists();
	}
	
	/*
	 * 保存文件到内存卡（完整文件）
	 * @param path
	 * @param name
	 * @param buffer
	 * @throws IOException
	 */
	public static void saveData(String path, String name, byte[] buffer) throws IOException {

		// 创建目录
		try {
			// Directory errors are only printed; createNewFile below then throws if the directory
			// is still missing.
			createSDdirs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 创建文件
		createNewFile(path + name);
		File file1 = new File(path + name);

		DataOutputStream data_out = null;
		try { 
			// 开始写文件
			data_out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file1),10240));
			data_out.write(buffer);
			data_out.flush();
		} finally{
			closeStream(data_out);
		}
	}
	
	
	/**
	 * 文件拼接
	 * @param appendFile  -- 传入一个已存在的文件
	 * @param desFile  -- 目标文件
	 * @param where  -- 拼接在何处
	 */
	public static void fileAppend(File appendFile,File desFile,int where) throws Exception {
		// A missing target returns silently, while a missing appendFile makes FileInputStream
		// throw.
		if(desFile ==null || !desFile.exists()){
			return ;
		}
		RandomAccessFile raf =null;
		BufferedInputStream in = null;
		try {
			raf = new RandomAccessFile(desFile,"rw");
			// Bytes are written from this offset onward, overwriting what is there and growing the
			// file past its end; for example, where = desFile.length() appends at the end.
			raf.seek(where) ;
			in = new BufferedInputStream(new FileInputStream(appendFile),1024*20);
			byte[] buffer = new byte[1024*20];
			int readSize = 0;
			while(in.available()>0){
				readSize = in.read(buffer);
				raf.write(buffer, 0, readSize);
			}
		} finally{
			closeStream(raf);
			closeStream(in);
		}
	}
	
	/**
	 * 移动文件到指定目录
	 * @param sourceFile
	 * @param toDirPath
	 * @return
	 * @throws Exception
	 */
	public static File moveFile(File sourceFile, String toDirPath) throws Exception {
		String fileName = sourceFile.getName();
		// getFile creates the target folder and a placeholder, which is deleted so renameTo finds
		// no existing target; for example "a.txt" and "/x/" give "/x/a.txt".
		File desFile = getFile(toDirPath + fileName);	
		desFile.delete();
		if (!sourceFile.renameTo(desFile)) {
			throw new IOException("cannot move " + sourceFile + " to " + toDirPath);
		}
		return desFile;
	}
	
	/**
	 * 重命名
	 * @param file
	 * @param newName
	 * @return
	 */
	public static boolean renameTo(File file,String newName){
		// The new name stays in the same parent directory; failure is reported as false rather
		// than thrown.
		File newFile = new File(file.getParent()+"/"+newName); 
		return file.renameTo(newFile);
	}
	
	/**
	 * 删除文件
	 * @param file
	 */
    public static void deleteFile(File file) {
        // Directories are emptied depth-first by recursion before the delete at the end; a missing
        // path only prints a message.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            // For a plain file this is a second delete of an already removed path, which just
            // returns false.
            file.delete(); // 删除文件夹
        } else {
            System.out.println("所删除的文件不存在！"+'\n');
        }
    }
	
	
	/*
	 * 把某个文件复制到某个目录（完整文件）
	 * @param sourceFile
	 * @param toDirPath
	 * @throws Exception
	 */
	public static File copyTo(File sourceFile, String toDirPath) throws Exception {
		String fileName = sourceFile.getName();
		// The target is prepared and deleted here, then recreated empty by the overload below.
		File desFile = getFile(toDirPath + fileName);	
		desFile.delete();
		copyTo(sourceFile, desFile);
		return desFile;
	}	
	public static void copyTo(File sourceFile, File Des) throws IOException {
		// A missing source returns without creating Des.
		if (sourceFile == null || !sourceFile.exists()) {
			return;
		}
		File parent = Des.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		Des.delete();
		Des.createNewFile();
		FileOutputStream out = null;
		BufferedInputStream in = null;
		try {
			out = new FileOutputStream(Des);
			in = new BufferedInputStream(new FileInputStream(sourceFile),1024*20);
			byte[] buffer = new byte[1024*20];
			int readSize = 0;
			// Copies in 20 KB chunks while the buffered stream reports bytes available.
			while(in.available()>0){
				readSize = in.read(buffer);
				out.write(buffer, 0, readSize); 
			}
			out.flush();
		} finally {
			closeStream(out);
			closeStream(in);
		}
		
	}
	
	/**
	 * Returns 1 when written, 0 when the file exists and overWrite is false, and -1 on any
	 * failure; an empty path makes filename the full path.
	 */
	public static int saveTofile(String path, String filename, InputStream is, boolean overWrite)
	{
		int re = -1;
		String fullPath;
		if (path.equals("")) {
			fullPath = filename;
		}else{
			fullPath = path + filename;	
		}
		
		try {
			if (overWrite) 
			{
				if (fileExists(fullPath)) 
				{					
					File del = new File(fullPath);
					// deleteFile also removes a directory of that name together with its contents.
					deleteFile(del);
					
					Log.v("up", " 覆盖下载"+fullPath);
				}
			}
			else
			{
				if (fileExists(fullPath)) {
					// Returning here leaves is unread and open, so the caller still owns it.
					return 0;
				}
			}
			// writeTosd creates the directory, replaces any file and closes is in every case.
			File filed = SDFiletools.writeTosd(path, filename, is);
			// writeTosd returns null if the directory or file could not be created or the stream
			// failed. A non-null result is counted as success here.
			if (filed != null) {
				re = 1;
				Log.v("up", " 后台下载成功:"+path+filename);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * This always closes the given input stream. Errors are printed, not thrown: the partial file
	 * is deleted and null returned.
	 */
	public static File writeTosd(String path, String fileName, InputStream is) {
		OutputStream os = null;
		File file=null;
		try {
			// 写文件
			try {
				// 创建目录
				SDFiletools.createSDdirs(path);
				file =SDFiletools.createNewFile(path + fileName);
				os = new FileOutputStream(file);
				int readsize = 0;
				byte[] buffer = new byte[4096];
				// Copies 4 KB at a time until read returns -1 at the end of the stream.
				while ((readsize = is.read(buffer)) != -1) {
					os.write(buffer, 0, readsize);
				}

				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// file is still null if the failure came before createNewFile, so there is nothing
				// to delete.
				if (file != null) {
					file.delete();
				}
				file = null;
			}

		} finally {
			try {
				if (is != null) {
					is.close();						
				}
				if(os!=null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 创建多级目录
	 * @param dirname
	 * @return
	 */
	public static File createSDdirs(String dirname) throws Exception{
		File dir = new File(dirname);

		// The mkdirs result is ignored; the File is returned whether the directory was created,
		// already existed or could not be made.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Suffix matching is a case-sensitive endsWith, so an empty suffix accepts every name.
	 */
	public static class Filter implements FilenameFilter {

		private String suffix = "";

		public Filter(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(suffix);
		}
	}
	/**
	 * 多路径
	 * @param dirs 目录列表
	 * @param suffixs   要过滤的后缀名
	 * @return
	 *
	 */
	public static List<String> namePathlist(String[] dirs,String []suffixs){
		List<String> namelist=new ArrayList<String>();
		try {

			// Each dir is created if missing and file names are appended directly, so entries need
			// a trailing separator; a name matching two suffixes, such as ".gz" and ".tar.gz", is
			// added twice.
			for(int j=0;j<dirs.length;j++){
				File home=createSDdirs(dirs[j]);

				for(int i=0;i<suffixs.length;i++){
					if(home.listFiles(new Filter(suffixs[i])).length>0){

						for(File file:home.listFiles(new Filter(suffixs[i]))){
							namelist.add(dirs[j]+file.getName());
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return namelist;
	}

	/**
	 * 判断SDCard是否可用
	 */
	public static boolean hasSDCardAvailable(int save){
		// save is compared with a count of free blocks, not bytes; with 4096-byte blocks, save =
		// 256 asks for 1 MB.
		File dir=Environment.getExternalStorageDirectory();
		StatFs statFs=new StatFs(dir.getPath());
		int blocks=statFs.getAvailableBlocks();
		return save<=blocks;
	}

	/**
	 * 获得可用空间大小（KB）
	 */
	public static long getAvailaleSize(Context context) {
		String vStrPath = "";
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){//如果有SD卡
			vStrPath = android.os.Environment.getExternalStorageDirectory().getPath();
		}else{
			vStrPath = context.getFilesDir().getAbsolutePath();
		}
		// Queries the same volume choice getAppRootPath makes; for example 1000 free blocks of
		// 4096 bytes give 4096000 / 1024 = 4000 KB.
		StatFs stat = new StatFs(vStrPath); 
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1024;
	}
	
	/**
	 * 获得文件文件大小
	 * 
	 */
	public static long getFileSize(String fileName){
		Log.d("xmx", "getFile:"+fileName);
        File f = new File(fileName);
        // A missing file reports 0, the same as an empty one.
        if(f.exists()){
        	return f.length();
        }else{
        	return 0;
        }
	}
	
	/**
	 * 获取文件名
	 * @param filePath
	 * @return
	 */
	public static String getFileName(String filePath){
		// Returns the text after the last '/': "a/b/c.apk" gives "c.apk", a trailing slash gives
		// "" and a path without '/' gives null.
		int start=filePath.lastIndexOf("/");
		int end=filePath.length();
		if(start!=-1  && end!=-1){
			return filePath.substring(start+1,end);
		}
		return null;
	}

}
