package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ixtenix.funnetworks.util.NetworkUtil;
import com.google.gson.Gson;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Main container of all Video Sharing Gallery lists. It takes care of their initialization, loading and saving.
 *
 */
public final class VideoSharingGallery {
	private	static VideoSharingGallery instance;
	
	/**
	 * The lists are synchronized per call. Check-then-act sequences and the full reload also hold
	 * lock.
	 */
	public List<VideoSharingGalleryObject> topGalleryList = Collections.synchronizedList(new LinkedList<VideoSharingGalleryObject>());

	List<VideoSharingGalleryObject> newGalleryList = Collections.synchronizedList(new LinkedList<VideoSharingGalleryObject>());
	List<VideoSharingGalleryObject> myGalleryList = Collections.synchronizedList(new LinkedList<VideoSharingGalleryObject>());
	
	Hashtable<String, String> blacklist = new Hashtable<String, String>();
	
	Object lock = new Object();
	
	boolean loaded = false;
	
	private HandlerThread workerThread;
	public Handler handler;
	
	private VideoSharingGallery() {
		workerThread = new HandlerThread("VideoSharingGalleryThread");
		workerThread.start();
		
		// getLooper() blocks until the worker thread has its looper, so handler posts to a running
		// thread.
		Looper looper = workerThread.getLooper();
		handler = new Handler(looper);
		
	}
	
	/**
	 * Returns an instance of this class. Implementing the Singleton design pattern.
	 */
	public static synchronized VideoSharingGallery getInstance() {
		// Synchronized, so only one instance and one worker thread are ever created. Storage files
		// are prepared on the first call only.
		if(instance == null) {
			instance = new VideoSharingGallery();
			TalkingFriendsApplication.prepareStorageFile(TalkingFriendsApplication.getAppContext(), "topGalleryList");
			TalkingFriendsApplication.prepareStorageFile(TalkingFriendsApplication.getAppContext(), "newGalleryList");
			TalkingFriendsApplication.prepareStorageFile(TalkingFriendsApplication.getAppContext(), "myGalleryList");
			
			TalkingFriendsApplication.prepareStorageFile(TalkingFriendsApplication.getAppContext(), "galleryBlacklist");
			instance.handler.post(new GalleryLoadRunnable(instance));
		}
		return instance;
	}
	
	/**
	 * Clears toList first. On JSONException it returns false, and the entries parsed before the
	 * failing index remain. Null objects and blacklisted IDs are skipped.
	 */
	boolean parseVideoList(JSONArray jsonList, List<VideoSharingGalleryObject> toList) {
		try {
			toList.clear();
			
			VideoSharingGalleryObject currentObject;
			
			// Fill list from JSON, skipping blacklisted videos
			for (int i = 0; i < jsonList.length(); i++) {
				currentObject = VideoSharingGalleryObject.parseJSONVideoListObject(jsonList.getJSONObject(i));
				if(currentObject != null
						&& blacklist != null
						&& blacklist.get(currentObject.getVideoId()) == null) {
					
					toList.add(currentObject);
				}
			}
			
			return true;
		} catch (JSONException e) { 
			e.printStackTrace(); 
			return false;
		}
	}

	/**
	 * Saves a given list of Gallery objects under tag.
	 * @param tag
	 * @param currentList
	 */
	static void saveList(String tag, List<VideoSharingGalleryObject> currentList) {
		Gson gson = new Gson();
		VideoSharingGalleryObject[] array = new VideoSharingGalleryObject[currentList.size()];
		for (int i = 0; i < currentList.size(); i++) {
			array[i] = currentList.get(i);
			// This resets the flag on the objects in the list, not on copies, so both the stored
			// and the in-memory objects end up with impressionShown false.
			array[i].setImpressionShown(false);
		}
		String javaStringObject = gson.toJson(array, VideoSharingGalleryObject[].class);
		
		try {
			NetworkUtil.writeFile(TalkingFriendsApplication.getAppContext(), tag, javaStringObject);
		} catch (IOException e) {
			// A write failure is only printed, and the file keeps its previous content.
			e.printStackTrace();
		}
	}

	/**
	 * Loads a given list of Gallery objects stored under tag.
	 * @param tag
	 * @param toList
	 */
	void loadList(String tag, List<VideoSharingGalleryObject> toList) {
		// A missing or unreadable file, null JSON or malformed JSON all leave toList empty. The
		// blacklist should be loaded first, because objects are filtered against it here.
		toList.clear();
		String response = null;
		
		try {
			response = NetworkUtil.readFile(TalkingFriendsApplication.getAppContext(), tag);
		} catch (IOException e) {}

		if (response != null) {

			Gson gson = new Gson();
			VideoSharingGalleryObject[] galleryObjects;
			try {
				galleryObjects = gson.fromJson(response,
						VideoSharingGalleryObject[].class);

				if (galleryObjects == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			for (VideoSharingGalleryObject currentObject : galleryObjects) {
				// If current object is null
				// If current object does not hold any video ID
				// throw away object
				if (currentObject != null
						&& currentObject.getVideoId() != null) {
					// If current object is in the blacklist
					// throw away object
					if (blacklist == null
							|| blacklist.get(currentObject.getVideoId()) == null) {
						// Else add current object to the list of currently
						// stored video objects
						toList.add(currentObject);
					}
				}
			}
		}
	}
	
	/**
	 * Adds a video sharing object to the front of the list of user's videos.
	 * @param videoGalleryObject	a videoObject that is being shared.
	 * @return	true if the object did not previously exist on the list of videos that user already has.
	 */
	public boolean addToMyGalleryList(VideoSharingGalleryObject videoGalleryObject) {
		
		boolean isUnique = false;
		
		synchronized (lock) {
			// Checked and inserted under lock so the pair stays atomic with other lock holders.
			// New videos go to index 0, newest first.
			if(myGalleryList.contains(videoGalleryObject)) {
				isUnique = false;
			} else {
				myGalleryList.add(0,videoGalleryObject);
				isUnique = true;
			}
		}
		return isUnique;
	}
	
}
