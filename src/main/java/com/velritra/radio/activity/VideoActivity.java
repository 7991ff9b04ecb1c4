/*
 * Plays one fixed video: onPostCreate starts a background task that turns a watch-page URL into a
 * stream URL, then hands it to the VideoView with a MediaController. getUrlVideoRTSP pulls the
 * video id out of the page URL with extractYoutubeId, fetches an XML feed for that id and scans
 * its media:content elements for a url attribute. The result is kept in the videoUrl field,
 * written on the worker thread and read in onPostExecute, so playback starts only after the lookup
 * returns. When the lookup throws, the page URL itself is returned and passed to the player.
 */
package com.velritra.radio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.velritra.radio.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoActivity extends ToolBarSlidingBaseActivity
{
	private VideoView videoView;
	/**
	 * Starts empty so onPostExecute has a non-null string to parse even if doInBackground throws
	 * before assigning it.
	 */
	private String videoUrl = "";
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		videoView = (VideoView)findViewById(R.id.videoView);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Started in onPostCreate, after onCreate has bound videoView, which onPostExecute needs.
		new VideoAsynTask().execute();
	}
	
	private class VideoAsynTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Indeterminate dialog shown on the UI thread before the lookup; onPostExecute
			// dismisses it before starting playback.
			progressDialog = ProgressDialog.show(VideoActivity.this, "", "Loading Video wait...", true);
		}
		
		@SuppressLint("LongLogTag")
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				//Getting url to play video
				videoUrl = getUrlVideoRTSP("https://www.youtube.com/watch?v=Z9a4PvzlqoQ");
				Log.e("Video url for playing=========>>>>>", videoUrl);
				
			}
			catch (Exception e)
			{
				Log.e("Login Soap Calling in Exception", e.toString());
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Runs on the UI thread after doInBackground returns, so videoUrl holds either the
			// lookup result or its initial empty value.
			videoView.setVideoURI(Uri.parse(videoUrl));//Video is Playing by this url
			MediaController mediaController  = new MediaController(VideoActivity.this);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.start();
			mediaController.show();
		}
	}


	/**
	 * Scans media:content elements in order, remembering the url of each one that carries
	 * yt:format, and returns at the first whose yt:format is "1"; otherwise it returns the last
	 * url remembered, or the input URL if none. Example: formats 5 then 1 return the second
	 * element's url; formats 5 then 6 return the url of the 6 element. Any exception from the
	 * network or the parser is logged and the input URL is returned.
	 */
	@SuppressLint("LongLogTag")
	public static String getUrlVideoRTSP(String urlYoutube)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try
			{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException ignored)
			{
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			String id = extractYoutubeId(urlYoutube);
			String query = "http://gdata.youtube.com/feeds/api/videos/"
					+ id;

			URL url = new URL(query);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			NodeList itemnode = rootElement.getElementsByTagName("media:content");
			String urlString = urlYoutube;

			for (int i = 0; i < itemnode.getLength(); i++)
			{
				Node node = itemnode.item(i);
				if (node != null)
				{
					NamedNodeMap nodeMap = node.getAttributes();
					// Attributes are stored under their qualified names, so the prefixed name
					// yt:format is matched as a literal key.
					HashMap<String, String> maps = new HashMap<String, String>();

					for (int j = 0; j < nodeMap.getLength(); j++)
					{
						Attr att = (Attr) nodeMap.item(j);
						maps.put(att.getName(), att.getValue());
					}

					if (maps.containsKey("yt:format"))
					{
						String format = maps.get("yt:format");

						if (maps.containsKey("url"))
						{
							urlString = maps.get("url");
						}

						if (format.equals("1"))
						{
							return urlString;
						}
					}
				}
			}

			return urlString;
		}
		catch (Exception ex)
		{
			Log.e("Get Url Video RTSP Exception======>>", ex.toString());
		}

		return urlYoutube;
	}

	/**
	 * Takes the id from the v parameter of the query, the last v winning if there are several;
	 * with no query, a URL containing "embed" yields everything after its last slash. Example:
	 * ...watch?v=abc&t=5 gives abc and .../embed/abc gives abc. Returns null otherwise, and also
	 * when an exception, such as a bare v with no value, is caught and logged.
	 */
	protected static String extractYoutubeId(String url) throws MalformedURLException
	{
		String id = null;

		try
		{
			String query = new URL(url).getQuery();
			if (query != null)
			{
				String[] param = query.split("&");

				for (String row : param)
				{
					String[] keyValue = row.split("=");

					if (keyValue[0].equals("v"))
					{
						id = keyValue[1];
					}
				}
			}
			else
			{
				if (url.contains("embed"))
				{
					id = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("Exception", ex.toString());
		}

		return id;
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog)
	{
		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog)
	{
		
	}

	@Override
	protected int getNavigationIconDrawable()
	{
		return 0;
	}

}
