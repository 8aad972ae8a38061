/*
 * Sends all pending analytics events in one HTTP POST from a background thread. It merges
 * events.json, which holds earlier unsent batches, with events2.json, which holds new events from
 * EventTracker. It deletes events2.json, writes the merged list back to events.json, and deletes
 * events.json once the POST returns without an exception. The body holds the tracker's
 * commonParams under "header" and the events under body.ekv, keyed by a nonce and hash string.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.norromex.show.sdk.StickerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

class EventUploadTask extends AsyncTask
{
	final EventTracker tracker;
	
	EventUploadTask(EventTracker tracker)
	{
		super();
		this.tracker = tracker;
	}
	
	protected Void sendEvents(Void ...params)
	{
		String stickerDir = StickerManager.getStorageDir();
		String eventFile1 = stickerDir + "events.json";
		String eventFile2 = stickerDir + "events2.json";
		//header|events
		Map eventObj = new HashMap();
		List events = new ArrayList();
		try
		{
			String contents = FileHelper.readFile(eventFile1);
			JSONArray eventsJson = new JSONArray(contents);	
			// If the parse gives null, events.json is deleted; if reading or parsing throws, the
			// file is left in place.
			List events1 = JsonHelper.toList(eventsJson);
			if (events1 != null)
				events.addAll(events1);
			else
				new File(eventFile1).delete();
		}
		catch (Exception ex)
		{
			Log.e("event", "loadEvents");
		}
		//load event2
		try
		{
			String contents = FileHelper.readFile(eventFile2);
			JSONArray eventsJson2 = new JSONArray(contents);	
			List events2 = JsonHelper.toList(eventsJson2);
			if (events2 != null)
				events.addAll(events2);
			// events2.json is deleted only after a successful parse. From then on its events exist
			// only in the merged list and in the events.json written below.
			new File(eventFile2).delete();
		}
		catch (Exception ex)
		{
			Log.e("event", "loadEvents2");
		}
		//save to events.json
		try
		{
			// Saving the merged list before sending keeps the events on disk for a later task if
			// the POST fails.
			FileHelper.writeFile(eventFile1, JsonHelper.toJsonArray(events).toString());
		}
		catch (Exception ex)
		{
			Log.e("event", "saveEvents");
		}
		
		
		if (events != null)
		{
			// The key is "nonce:hash", where the hash covers the nonce, the app id and a fixed
			// string, so each upload gets a new key.
			String nonce = UUID.randomUUID().toString();
			String signStr = nonce + StickerConfig.appID + "SIGNING_SALT_PLACEHOLDER";
			signStr = FileHelper.hash(signStr);
			String headerId = nonce + ":" + signStr;
			Map eventMap = new HashMap();
			eventMap.put(headerId, events);
			Map bodyMap = new HashMap();
			bodyMap.put("ekv", eventMap);
			eventObj.put("body", bodyMap);
		}
		if (this.tracker.commonParams != null)
		{
			eventObj.put("header", this.tracker.commonParams);
		}

		HttpClient client = new DefaultHttpClient();
		HttpPost postReq = new HttpPost("http://portal.example/api/stat/up");
		try
		{
			String eventJSON = JsonHelper.toJsonObject(eventObj).toString();
			
			StringEntity entity = new StringEntity(eventJSON);
			
			postReq.setEntity(entity);
			// Any response, whatever its status code, counts as sent and leads to events.json
			// being deleted.
			client.execute(postReq);
			
			//delete
			new File(eventFile1).delete();
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	protected void handleResult(Void result)
	{
		
	}
	
	/**
	 * The cast works because EventTracker passes a Void[] array itself as the varargs.
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		return sendEvents((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResult((Void)result);
	}

}
