/*
 * Creates and reads files under the external storage root. The constructor sets SDPATH, which
 * every relative name below is resolved against, and then makes the main folder. write2SDFromInput
 * copies a stream into a new file, deleteFile removes a file or a whole tree, and saveFile writes
 * a bitmap as JPEG into an image folder under the main folder.
 */
package com.telriza.room.qfkt.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡的读取和创建
 *
 */
public class FileUtils {

	private String SDPATH; //sdcard路径
	private int FILESIZE = 4 * 1024;//大小
	public static final String MainPath="aqifa";//主目录

	/**
	 * SDPATH must be set before createSDDir runs, because that call builds its path from it.
	 */
	public FileUtils() {
		//得到当前外部存储设备的目录（SDCARD）
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		//创建MainPath目录到SDCARD
		createSDDir(MainPath);

	}

	/**
	 * 获得SD卡路径
	 */
	public String getSDPATH(){
		return SDPATH;
	}

	/**
	 * 获得主目录
	 */
	public String getMainPath(){
		return SDPATH+MainPath+"/";
	}

	/**
	 * 在SD卡上创建文件
	 *
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		//创建文件对象
		File file = new File(SDPATH + fileName);
		// An existing file is returned as it is, and it is only overwritten once a stream is
		// opened on it.
		if (!isFileExist(fileName)){
			//新建空文件
			file.createNewFile();
		}
		return file;
	}


	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);

		// If any entry with this name exists, even a plain file, no folder is made and the same
		// File is returned.
		if (!isFileExist(dirName)){
			//mkdir只创建单级目录
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * 判断文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		// Null when creating, reading or writing the file fails.
		File file = null;
		OutputStream output = null;
		try {
			//在指定目录下创建文件
			createSDDir(path);
			//创建文件path+fileName
			file = createSDFile(path + fileName);

			output = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int temp;
			// read returns -1 at the end of the stream, so with a 4096-byte buffer a 10000-byte
			// input is written as 4096, 4096 and 1808 bytes.
			while ((temp = input.read(buffer)) > 0) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must treat a null result as failure.
			file = null;
		} finally {
			try {
				// output is still null if the file could not be created.
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}


	/**
	 * 删除文件
	 */
	public String deleteFile(File file) {
		String info = "成功";
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) {
				// 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];

				// Children are removed first, since a folder must be empty before it can be
				// deleted.
				for (int i = 0; i < files.length; i++) {
					// 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件 用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹

		} else {
			info = "文件不存在！";
		}

		return info;
	}


	//创建文件
	public File saveFile(Bitmap bm, String url) {
		try {
			// For example, "a/b/Pic.PNG" becomes "pic.png".
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length()).toLowerCase(); // 获取文件名
			File file = new File(getMainPath()+"/image/"+ fileName); // 新建文件
			// When storage is not mounted the folders are skipped, opening the stream fails, and
			// the method returns null.
			boolean flag = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断SD卡是否存在
			if (flag) { // 存在
				File maiduo = new File(getMainPath());
				File imageDir = new File(getMainPath()+"/image");
				if (!maiduo.exists()) { // 判断主目录是否存在，不存在则创建
					maiduo.mkdir();
				}
				if (!imageDir.exists()) {// 判断image文件夹是否存在，不存在则创建
					imageDir.mkdir();
				}
				if (!file.exists()) {
					file.createNewFile(); // 创建文件
				}
			}
			// 转向输出流
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				// 压缩到输出流中
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				// The stream is closed even if compress throws.
				bos.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
