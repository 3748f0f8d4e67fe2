/*
 * Installs the bundled player database on first run and offers a general file copy. copyDatabase
 * streams an asset into AppGlobals.playerDbPath unless a file already exists there, and copyFile
 * duplicates a file between two paths. Both copy through a fixed byte buffer and overwrite the
 * destination.
 */
package app.db;

import android.app.Activity;
import android.util.Log;

import com.fentalor.lib.AppGlobals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbCopier {
	public DbCopier() {	
	}
	
	/**
	 * Must run before anything opens the player database. Later calls do nothing once a file
	 * exists, because the existence check is the only guard.
	 */
	public void copyDatabase(Activity activity) {
		
		String db_path = AppGlobals.playerDbPath;
		File df = new File(db_path);
		
		// DB파일이 이미 있으면 덮어쓰지 않는다.
		if( df.exists() ) return;
		
		String new_path = AppGlobals.databasePath;
		
		//앱에 database 디렉토리 생성
		File d = new File(new_path);
		// Creates databasePath and any missing parents before the output file is opened. If the
		// directory already exists, mkdirs returns false and the result is ignored.
		d.mkdirs();
		
		FileOutputStream myOutput = null;
		InputStream myInput = null;
		
		try	{
			myOutput = new FileOutputStream( db_path, false);
		} catch (FileNotFoundException e) {
			Log.e("copyDB","FileOutputStream Failed");
			e.printStackTrace();
		}
		try {
			myInput = activity.getAssets().open( "data/" + "player_data_v1.1.db" );
		} catch (IOException e) {
			Log.e("copyDB","getAssets Failed");
			e.printStackTrace();
		}
		// Copies 1 KB at a time. read returns -1 at end of stream, which ends the loop.
		byte[] buffer = new byte[1024];
		int length = 0;
		try	{
			while( ( length = myInput.read(buffer) ) > 0 ) myOutput.write(buffer, 0, length);
		} catch (IOException e) {
			Log.e("copyDB","Write Failed");
			e.printStackTrace();
			// 잘린 DB파일을 남기면 다음 실행에서 복사를 건너뛰므로 지운다.
			df.delete();
		}
		try {
			myInput.close();
		} catch (IOException e) {
			Log.e("copyDB","Input flush Failed");
			e.printStackTrace();
		}
		try	{
			myOutput.flush();
		} catch (IOException e){
			Log.e("copyDB","Output flush Failed");
			e.printStackTrace();
		}
		try	{
			myOutput.close();
		} catch (IOException e)	{
			Log.e("copyDB","Output close Failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * 파일 복사하는 함수
	 * @param sFromFilePath
	 * @param sToFilePath
	 * @return
	 */
	public boolean copyFile(String sFromFilePath, String sToFilePath) {
		try (FileInputStream fi = new FileInputStream(sFromFilePath);
			 FileOutputStream fo = new FileOutputStream(sToFilePath, false)) {
			// The buffer is 4096 bytes (1024 shifted left by 2). Any exception, such as a missing
			// source path, makes the method return false.
			byte[] buff = new byte[1024 << 2];
			int i = 0;
			while ( (i = fi.read(buff)) > 0 ) {
				fo.write(buff, 0, i);
			}
			fi.close();
			fo.flush();
			fo.close();
			return true;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return false;
	}

}
