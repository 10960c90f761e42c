/*
 * Uploads a resume's recorded video as one multipart POST on an AsyncTask, showing progress in a
 * status-bar notification and reporting the outcome through broadcasts. onPreExecute announces the
 * upload and posts the notification. doInBackground then builds the JSON payload, saves a copy of
 * it in the video cache folder, zips that folder into video.zip if none exists yet, and posts the
 * archive plus the payload. While the body is written, the entity's listener turns bytes sent into
 * a percentage for onProgressUpdate. onPostExecute cancels the notification and, from the isError
 * flag and the reply's code, sends broadcasts and shows a toast or dialog; setNickName and
 * setShowDes only take effect if called before execute.
 */
package com.quavalor.offer.video.data;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quavalor.base.SHApplication;
import com.quavalor.base.util.FileUtil;
import com.quavalor.base.util.ZipUtils;
import com.quavalor.offer.R;
import com.next.log.SHLOG;
import com.next.net.SHIdentication;
import com.next.net.SHTask;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String>
{

	/**
	 * Stays -1 unless the caller passes a job; onPostExecute uses -1 to choose between its two
	 * success toasts.
	 */
	int companyInterviewJobID = -1;
	int resumeID = -1;
	boolean isFront = true;
	/**
	 * Set only in doInBackground's catch; onPostExecute reads it to treat the result as error text
	 * instead of server JSON.
	 */
	boolean isError = false;
	String questionnaireList;
	String interviewLink;
	int recordIndex;
	/**
	 * Chooses which of the two upload endpoints doInBackground posts to.
	 */
	boolean isFirstRecord = false;
	String error = "";
	/**
	 * Last percentage shown; onProgressUpdate skips a notify when the new value equals it.
	 */
	private int progress = 0;
	/**
	 * Stage timer in milliseconds, reset before each logged stage so each log line shows only that
	 * stage's duration.
	 */
	private double time = System.currentTimeMillis();
	HttpPost httpPost;
	private String nickName;
	private String showDes;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Length of the whole multipart body, set just before the request runs; the progress listener
	 * divides bytes sent by it.
	 */
	long totalSize;

	public HttpMultipartPost(int oneCompanyInterviewJobID,
			int oneResumeID, String oneQuestionList, int oneRecordIndex,
			boolean _isFirstRecord, boolean _isFront, String oneInterviewLink)
	{
		companyInterviewJobID = oneCompanyInterviewJobID;
		resumeID = oneResumeID;
		questionnaireList = oneQuestionList;
		interviewLink = oneInterviewLink;
		recordIndex = oneRecordIndex;
		isFirstRecord = _isFirstRecord;
		isFront = _isFront;
	}

	public void setNickName(String nickname)
	{
		this.nickName = nickname;
	}

	public void setShowDes(String showDes)
	{
		this.showDes = showDes;
	}

	@Override
	protected void onPreExecute()
	{

		Intent intent = new Intent();
		// Sent before any network work, so receivers learn an upload is under way as soon as the
		// task starts.
		intent.setAction("intent_action_video_uoloading");
		SHApplication.getContext().sendBroadcast(intent);

		int iconId = R.drawable.app_icon;
		notificationManager = (NotificationManager) SHApplication.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(iconId,
				"正在上传...",
				System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews remoteView = new RemoteViews(SHApplication.getContext()
				.getPackageName(), R.layout.process);

		notification.contentView = remoteView;

		notification.contentView.setProgressBar(
				R.id.ProgressBar01, 100, 0, false);

		notification.contentView.setTextViewText(R.id.TextView01,
				"进度" + progress + "%");
		// The same id 4097 is used by onProgressUpdate to redraw and by onPostExecute to cancel
		// this notification.
		notificationManager.notify(4097, notification);
	}

	@Override
	protected String doInBackground(HttpResponse... params)
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		String result = "";

		HttpContext localContext = new BasicHttpContext();

		// Both URLs pass through SHTask.toServer; the first record and later records go to
		// different endpoints.
		if (isFirstRecord)
		{
			httpPost = new HttpPost(SHTask.toServer("https://video-upload.example/uploadstreamdata"));
		}
		else
		{
			httpPost = new HttpPost(SHTask.toServer("https://video-upload.example/UpdatePartVideo"));
		}

		try
		{
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener()
					{
						@Override
						public void transferred(long num)
						{
							// Example: 5,242,880 of 20,971,520 bytes gives 0.25 × 100 = 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			JSONObject bulidparams = new JSONObject();
			bulidparams.put("identication", SHIdentication.getIdentication());
			JSONObject dataobject = new JSONObject();
			dataobject
					.put("CompanyInterviewJobID", companyInterviewJobID);
			dataobject.put("QuestionnaireList", questionnaireList);
			dataobject.put("ResumeId", resumeID);
			dataobject.put("InterviewLink", interviewLink);
			dataobject.put("ResumePreview", "");
			dataobject.put("NeedVideo", 1);
			dataobject.put("IsFront", isFront);

			dataobject.put("SystemModel", "Android");
			dataobject.put("RecordIndex", recordIndex);

			// Default that the nickname branch below replaces, since JSONObject.put overwrites an
			// existing key.
			dataobject.put("ReleaseVideo", false);

			if (nickName != null && !nickName.isEmpty())
			{
				dataobject.put("ReleaseVideo", true);
				dataobject.put("NickName", nickName);
				dataobject.put("ShowDes", showDes);
			}

			bulidparams.put("data", dataobject);
			SHLOG.d("Video", bulidparams.toString());
			time = System.currentTimeMillis();
			// Saved before FileSize is added, so this copy lacks that key while the posted payload
			// has it.
			writeParameterFile(
					FileUtil.getVideoCachePath(resumeID + "") + "parameters.txt",
					bulidparams.toString());

			// Runs before the archive is built, so whatever it removes can't go into video.zip.
			FileUtil.DeleteFolder(FileUtil.getVideoCachePath(resumeID + "") + "0.ts");
			File videoZipFile = new File(
					FileUtil.getDICMOfferPath(resumeID + "") + "video.zip");

			// An existing video.zip is reused as is and not rebuilt from the cache folder.
			if (!videoZipFile.exists())
			{
				ZipUtils.zipFiles(
						FileUtil.listLinkedFiles(FileUtil.getVideoCachePath(resumeID + "")),
						videoZipFile);
			}

			multipartContent.addPart("video", new FileBody(videoZipFile));

			SHLOG.d("Video", "准备完成\t" + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// Added only once the archive exists, so FileSize is its byte length; the payload part
			// below is built from this updated object.
			dataobject.put("FileSize", videoZipFile.length());
			bulidparams.put("data", dataobject);
			multipartContent
					.addPart(
							"payload",
							new StringBody(bulidparams.toString(),
									Charset.forName("UTF-8")));
			// Must follow both addPart calls and precede execute, because the listener fires while
			// execute writes the body.
			totalSize = multipartContent.getContentLength();

			httpPost.setEntity(multipartContent);
			HttpResponse response = httpclient.execute(httpPost, localContext);

			SHLOG.d("Video", "文件大小:\t" + "" + totalSize / 1024.0 / 1024.0
					+ "MB");
			SHLOG.d("Video", "上传完毕\t" + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			result = EntityUtils.toString(response.getEntity());
		}
		catch (Exception e)
		{
			// Any failure is returned as its text (never null) and flagged, so onPostExecute can tell
			// a failure from a server reply.
			isError = true;
			error = e.toString();
			result = error;
		}
		// Reached on success and failure alike, since the catch swallows every exception.
		httpclient.getConnectionManager().shutdown();

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progresss)
	{
		// Integer is unboxed for the compare, so an unchanged percentage causes no notify.
		if (progress != progresss[0])
		{
			notification.contentView.setProgressBar(R.id.ProgressBar01, 100,
					progresss[0], false);
			notification.contentView.setTextViewText(R.id.TextView01,
					progresss[0] + "%");
			notificationManager.notify(4097, notification);
		}

		progress = progresss[0];
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Cancelled first, so the notification goes whatever the outcome.
		notificationManager.cancel(4097);
		if (result != null)
		{
			if (isError)
			{
				File videoZipFile = new File(
						FileUtil.getDICMOfferPath(resumeID + "") +
								"video.zip");
				Intent intent = new Intent();
				intent.putExtra("resumeID", resumeID);
				// Failure without a video.zip gets the special action, and failure with one gets
				// the fail action; both carry resumeID.
				if (!videoZipFile.exists())
				{
					intent.setAction("intent_action_resume_special");
				}
				else
				{
					intent.setAction("intent_action_resume_fail");
				}
				SHApplication.getContext().sendBroadcast(intent);
			}
			else
			{
				try
				{
					JSONObject ret = new JSONObject(result);
					// A reply without a code, or with a null one, leads to no broadcast, toast or
					// dialog.
					if (!ret.isNull("code"))
					{
						if (ret.getInt("code") == 0)
						{
							Intent intent = new Intent();
							intent.setAction("intent_action_refresh_resume");
							SHApplication.getContext().sendBroadcast(intent);
							Intent successIntent = new Intent();
							successIntent.setAction("intent_action_resume_successful");
							successIntent.putExtra("resumeID", resumeID);
							SHApplication.getContext().sendBroadcast(successIntent);
							// successIntent is wrapped again for the alarm below, so the success
							// broadcast fires now and about 60 seconds later; FLAG_UPDATE_CURRENT
							// replaces the extras of a matching pending intent.
							PendingIntent sender = PendingIntent.getBroadcast(
									SHApplication.getContext(), 0, successIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							@SuppressWarnings("static-access")
							AlarmManager am = (AlarmManager) SHApplication
									.getContext().getSystemService(
											SHApplication.getContext().ALARM_SERVICE);

							am.set(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis() + 60000,
									sender);

							if (companyInterviewJobID == -1)
								Toast.makeText(SHApplication.getContext(), "视频上传成功",
										Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(SHApplication.getContext(), "简历申请成功",
										Toast.LENGTH_SHORT).show();
						}
						else
						{
							// "message" wins over "msg"; with neither key no dialog shows, but the
							// broadcast below is still sent.
							if (ret.has("message"))
								new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 1)
										.setTitleText("提示")
										.setContentText(ret.getString("message"))
										.show();
							else if (ret.has("msg"))
								new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 1)
										.setTitleText("提示")
										.setContentText(ret.getString("msg"))
										.show();

							Intent intent = new Intent();
							intent.setAction("intent_action_resume_special");
							intent.putExtra("resumeID", resumeID);
							SHApplication.getContext().sendBroadcast(intent);
						}
					}
				}
				catch (JSONException e)
				{
					// Reached when the reply isn't valid JSON: only a dialog is shown, with no
					// broadcast.
					new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 1)
							.setTitleText("提示")
							.setContentText("您的网络环境不稳定，系统会在合理的时间重新尝试上传.")
							.show();
				}
			}
		}

	}

	/**
	 * Overwrites the file with the text in the platform default charset; failures are only
	 * printed, so the upload goes on without the copy.
	 */
	private void writeParameterFile(String path, String result)
	{
		try (FileOutputStream outStream = new FileOutputStream(path))
		{
			byte[] buffer = result.getBytes();
			outStream.write(buffer);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
