/*
 * Answers live media queries with canned results, choosing a result map by the request's service
 * ID and looking the request up by a key built from its query text and selected arguments. A JSON
 * stream handed to initDemoLMQData is parsed on its own thread into the Sonos map, so results
 * appear only after that thread has run. For the Sonos group, a query with no canned entry and
 * exactly two pipe-separated parts is turned into artist and song state updates sent through the
 * state simulator, which must be set first. Any lookup that finds nothing yields an empty result
 * rather than null.
 */
package com.selrono.core.data.simulation;

import android.text.TextUtils;

import com.selrono.control.utility.JSONLoader;
import com.selrono.core.connection.SavantMessages.MediaRequest;
import com.selrono.core.connection.SavantMessages.MediaResult;
import com.selrono.core.connection.SavantMessages.StateUpdate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VirtualLMQSimulator {
	private static final String TAG = "VirtualLMQSimulator";
	private static final String CURRENT_ARTWORK_FILE_PATH = "CurrentArtworkPath";
	private static final String CURRENT_ARTIST_NAME = "CurrentArtistName";
	private static final String CURRENT_SONG_NAME = "CurrentSongName";
	
	
	public static final String KEY_APPLE_TV = "AppleTV";
	public static final String KEY_PANDORA = "Pandora";
	public static final String KEY_SONOS = "Sonos";
	public static final String KEY_SMS = "SMS";
	
	
	private Map<Object, Object> mLocalStatesMap;
	private Map<HashableMediaRequest, MediaResult> mAppleTVDataMap = new HashMap<>();
	private Map<HashableMediaRequest, MediaResult> mSMSDataMap = new HashMap<>();
	private Map<HashableMediaRequest, MediaResult> mPandoraDataMap = new HashMap<>();
	/**
	 * Concurrent because the parsing thread writes it while getResponse may read it from the
	 * caller's thread.
	 */
	private Map<HashableMediaRequest, MediaResult> mSonosMap = new ConcurrentHashMap<>();
	/**
	 * Only used on the Sonos command path; calling getResponse there before setStateSimulator
	 * throws a NullPointerException.
	 */
	private SavantStateSimulator mSimulator;
	
	
	public void setStatesMap(Map<Object, Object> map) {
		mLocalStatesMap = map;
	}
	
	public void setStateSimulator(SavantStateSimulator simulator) {
		mSimulator = simulator;
	}

	/**
	 * Returns at once; lookups made before the parsing thread finishes miss and fall through to
	 * the empty result.
	 */
	public void initDemoLMQData(InputStream jsonInputStream) {
		//Start a thread for json parsing
		Thread jsonParsingThread = new Thread(new ParseJSONRunnable(jsonInputStream), "Json-Parsing");
		jsonParsingThread.start();
	}
	
	@SuppressWarnings("rawtypes")
	public MediaResult getResponse(MediaRequest requestObj) {
		MediaResult returnMediaResultObj = null;
		
		if (useAppleTVDemoData(requestObj.serviceID)) {
			returnMediaResultObj = mAppleTVDataMap.get(new HashableMediaRequest(requestObj));
		} else if (useSpotifyDemoData(requestObj.serviceID)) {
			returnMediaResultObj = mPandoraDataMap.get(new HashableMediaRequest(requestObj));
			
		} else if (usePandoraDemoData(requestObj.serviceID)) {			
			returnMediaResultObj = mPandoraDataMap.get(new HashableMediaRequest(requestObj));
			
		} else if (useSonosDemoData(requestObj.serviceID)) {
			//Look for data in the map first.
			returnMediaResultObj = mSonosMap.get(new HashableMediaRequest(requestObj));

			//For command, update state if applicable
			if(returnMediaResultObj == null) {
				// Reached only when no canned Sonos entry matched, so the query is treated as a
				// command rather than a search.
				String query = requestObj.query;
				// A null query sends nothing. "Artist|Song" splits into two parts, giving
				// artist "Artist" and song "Song". Any other count sends nothing, and "Artist|"
				// counts as one part because split drops trailing empty strings.
				String[] argsArray = query != null ? query.split("\\|") : null;

				if(argsArray != null && argsArray.length == 2) {
					sendStateUpdate(requestObj.componentName, requestObj.logicalComponent, CURRENT_ARTIST_NAME, argsArray[0]);
					sendStateUpdate(requestObj.componentName, requestObj.logicalComponent, CURRENT_SONG_NAME, argsArray[1]);
				}
			}

		} 
		
		// Callers can rely on a non-null result whose list is empty, for example for an unknown
		// service or a missing entry.
		if(returnMediaResultObj == null) {
			//Return an empty MediaResult instead of null.
			returnMediaResultObj = new MediaResult(requestObj, new ArrayList(0));
		}
		
		return returnMediaResultObj;
	}

	/**
	 * Builds the state name from its three parts, for example component "Zone1", logical component
	 * "Player" and name "CurrentSongName" giving "Zone1.Player.CurrentSongName". Each call sends a
	 * one-element list, so artist and song go out as two separate updates, artist first.
	 */
	private void sendStateUpdate(String componentName, String logicalComponent, String name, String value) {
		List<StateUpdate> updateList = new ArrayList<>();
		StateUpdate update = new StateUpdate();
		update.state = componentName + "." + logicalComponent + "." + name;
		update.value = value;
		updateList.add(update);
		mSimulator.sendStateUpdates(updateList);
	}
	
	/**
	 * TextUtils.equals accepts a null serviceID and then returns false, so a request without a
	 * service ID matches no group.
	 */
	private boolean useAppleTVDemoData(String serviceID) {
		return TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_DAAP")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_DAAPAUDIO")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_IPOD")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_IPODAUDIO")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_KSCAPE")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_KSCAPEAUDIO");
	}
	
	private boolean useSpotifyDemoData(String serviceID) {
		return TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIA")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SPOTIFY");
	}
	
	
	private boolean usePandoraDemoData(String serviceID) {
		return TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_PANDORA")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_RHAPSODY")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SIRIUS")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TUNEIN")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_XBMC");
	}
	
	
	private boolean useSonosDemoData(String serviceID) {
		return TextUtils.equals(serviceID, "SVC_AV_SONOS")
				|| TextUtils.equals(serviceID, "SVC_AV_SAVANTMUSIC")
				|| TextUtils.equals(serviceID, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO");
	}
	

	/*-== Aux Classes Start Here ==-*/
	private class ParseJSONRunnable implements Runnable {
		/**
		 * Read once by run on the parsing thread.
		 */
		private InputStream mJsonInputStream;
		
		
		public ParseJSONRunnable(InputStream inputStream) {
			mJsonInputStream = inputStream;
		}
		

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			//Parse json
			Map<Object, Object> jsonMap = JSONLoader.InputStreamToMap(mJsonInputStream);
			//Finish parsing.
			
			Set<Entry<Object, Object>> entrySet = jsonMap.entrySet();
			
			for(Entry<Object, Object> entry : entrySet) {
				
				// Each top-level key is itself JSON text describing a request, and its value is
				// the list of result rows for that request.
				Map<Object, Object> queryMap = JSONLoader.JSONObjecToMap(JSONLoader.StringToJSONObject((String)entry.getKey()));
				MediaRequest request = new MediaRequest(queryMap);
				
				List<Map<Object, Object>> expandableArrayList = (List<Map<Object, Object>>) entry.getValue();
				MediaResult result = new MediaResult(request, expandableArrayList);
				HashableMediaRequest hashableRequest = new HashableMediaRequest(request);
				// A later entry whose key builds an equal request replaces the earlier one.
				mSonosMap.put(hashableRequest, result);
			}			
			
			// Drops the parsed data once it has been copied into the Sonos map.
			jsonMap.clear();
		}
	}
	
	/**
	 * Used only as a map key, so matching ignores every request field that hashCode does not read.
	 */
	private class HashableMediaRequest extends MediaRequest {
		//Constants
		private static final String ID_ARGS = "Index";
		private static final String ARTIST_NAME = "ArtistName";
		private static final String TRACK_ID = "TrackID";
		private static final String GENRE_NAME = "GenreName";
		private static final String PLAYLIST_NAME = "PlaylistName";
		private static final String PLAYLIST_ID = "PlaylistID";
		private static final String ALBUM_ID = "AlbumID";
		private static final String ALBUM_PRESISTENT_ID = "AlbumPersistentID";
		private static final String ARG_QUERY = "SePEZNQaSUuoBz5vgMO+8w";
		
		//Constructors
		public HashableMediaRequest(MediaRequest request) {
			this(request.toMap());
		}
		
		public HashableMediaRequest(Map<Object, Object> map) {
			super(map);			
		}

		@Override
		public boolean equals(Object obj) {
			// Two requests count as equal whenever their hash codes match, keeping equals
			// consistent with hashCode for map lookups.
			return hashCode() == obj.hashCode();
		}

		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder();
				
			// The query wins when present; the command is used only when the query is null or
			// empty. For example, query "" with command "Play" hashes just "Play", and a request
			// with neither adds nothing here.
			if(query == null || query.isEmpty()){
				if(command != null && !command.isEmpty()) {
					hcb.append(command);
				}
			} else {
				hcb.append(query);
			}
			
			//
			//We will add fields to a HashBuilder in the order of precedence.
			//Here are the precedence order:
			//Data: AlbumID, AlbumPersistentID, ArtName, TrackID, Index, PlaylistID, Playlist, Genre, Arg!
			//
			
			if(queryArguments != null) {
				
				// Each argument is cast to String, so a non-String value under one of these keys
				// throws ClassCastException. Changing the append order changes every hash, so
				// stored entries and incoming requests must both go through this same method.
				String albumID = (String) queryArguments.get(ALBUM_ID);
				if(albumID != null) {
					hcb.append(albumID);
				}
				
				String albumPresistentID = (String) queryArguments.get(ALBUM_PRESISTENT_ID);
				if(albumPresistentID != null) {
					hcb.append(albumPresistentID);
				}
				
				String artName = (String) queryArguments.get(ARTIST_NAME);
				if(artName != null) {
					hcb.append(artName);
				}
				
				String trackID = (String) queryArguments.get(TRACK_ID);
				if(trackID != null) {
					hcb.append(trackID);
				}
				
				String indexID = (String) queryArguments.get(ID_ARGS);
				if(indexID != null) {
					hcb.append(indexID);
				}
				
				String playlistID = (String) queryArguments.get(PLAYLIST_ID);
				if(playlistID != null) {
					hcb.append(playlistID);
				}
				
				String playlistName = (String) queryArguments.get(PLAYLIST_NAME);
				if(playlistName != null) {
					hcb.append(playlistName);
				}
				
				String genreName = (String) queryArguments.get(GENRE_NAME);
				if(genreName != null) {
					hcb.append(genreName);
				}
				
				// Appended last, after the genre, completing the fixed order used for every key.
				String argQuery = (String) queryArguments.get(ARG_QUERY);
				if(argQuery != null) {
					hcb.append(argQuery);
				}
			}
			
			// A builder with nothing appended still yields its fixed seed value, so all requests
			// with no query, no command and none of the listed arguments share one key.
			return hcb.toHashCode();
		}		
	}	
}
