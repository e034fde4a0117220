package com.pelviza.connector.android.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Broadcast receiver which will be receiving the upload file status.
 * Files are uploaded by means of using the {@code UPLOAD_FILE} intent. For every upload request
 * there will be a corresponding response in a broadcast with the upload status information.</br></br>
 * Status responses will be stored in a HashMap where the key is the path of the uploaded file.
 * 
 * @see CloudConnectorManager
 */
public class SendFileStatusReceiver extends BroadcastReceiver {

	/** Status tag name: status */
	private static final String TAG_STATUS = "status";
	/** Description tag name: description */
	private static final String TAG_DESCRIPTION = "description";
	/** Path tag name: path */
	private static final String TAG_PATH = "path";
	
	/** Device upload answers, mapped by the file's path */
	private static HashMap<String, UploadAnswer> answers = new HashMap<String, UploadAnswer>();
	
	/**
	 * This class holds a single upload file answer and contains additional information about
	 *  the response itself.
	 * 
	 * @see SendFileStatusReceiver#answers
	 * 
	 */
	public class UploadAnswer {
		
		/** Path of the file this UploadAnswer belongs to */
		private String path;
		/** Description of the UploadAnswer, usually error message in case of failure */
		private String description;
		/** Status of the UploadAnswer, whether it succeeded or it failed */
		private boolean status = false;
		
		/**
		 * Creates a new UploadAnswer.
		 * 
		 * @param path
		 * 			Path of the uploaded file.
		 * @param description
		 * 			Description of the response. Error message in case the upload failed.
		 * @param status
		 * 			Status of the file upload. Whether it succeeded or it failed.
		 */
		public UploadAnswer(String path, String description, boolean status) {
			this.path = path;
			this.description = description;
			this.status = status;
		}
		
		/**
		 * Gets the path from the UploadAnswer.
		 * 
		 * @return
		 * 			The path of the upload answer.
		 */
		public String getPath() {
			return path;
		}
		
		/**
		 * Gets the description from the UploadAnswer.
		 * 
		 * @return
		 * 			The description of the upload answer.
		 */
		public String getDescription() {
			return description;
		}
		
		/**
		 * Gets the status from the UploadAnswer.
		 * 
		 * @return
		 * 			The status of the upload answer.
		 */
		public boolean getStatus() {
			return status;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get upload response information
		String path = intent.getStringExtra(TAG_PATH);
		String description = intent.getStringExtra(TAG_DESCRIPTION);
		boolean status = intent.getBooleanExtra(TAG_STATUS, false);
		
		// Make a new UploadAnswer and store it in our list
		answers.put(path, new UploadAnswer(path, description, status));
	}
	
	/**
	 * Returns whether an answer to the given path has been received or not.
	 * 
	 * @param path
	 * 			The path to check for answers.
	 * 
	 * @return {@code true} if the answer has been received, {@code false} otherwise.
	 */
	public static boolean answerReceived(String path) {
		return (answers.get(path) != null);
	}
	
	/**
	 * Gets the answer related to the file upload of the given path if any.
	 * 
	 * @param path
	 * 			The path of the upload answer to return.
	 * 
	 * @return
	 * 			The UploadAnswer related to the file upload of the given path
	 * 			if a response was received, {@code null} otherwise.
	 * 
	 * @see UploadAnswer
	 */
	public static UploadAnswer getAnswer(String path) {
		UploadAnswer response = answers.get(path);
		// delete answer from answers list
		answers.remove(path);
		return response;
	}
}
