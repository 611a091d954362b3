/*
 * Fans analytics events out to a list of recorders. Each public record method builds an
 * AnalyticEvent, through a constructor or a factory on AnalyticEvent, and hands it to the private
 * recordEvent. That method passes the same instance to every recorder in the order they were
 * added. flush likewise calls flush on each recorder, and recorders added after an event is
 * recorded never see it.
 */
package com.selrono.analytics;

import com.selrono.control.messaging.SavantScene;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Analytics {
    /**
     * Duplicates are allowed; a recorder added twice receives each event twice.
     */
    List<AnalyticRecorder> recorders = new ArrayList<>();

    public Analytics(){}
    
    public void addRecorder(AnalyticRecorder recorder){
        recorders.add(recorder);
    }

    public void flush(){
        for( AnalyticRecorder recorder : recorders ){
            recorder.flush();
        }
    }

    //
    // Basic event returns
    //
    private void recordEvent(AnalyticEvent event){
        // Recorders share one event object, so a change one recorder makes, such as HostRecorder
        // setting forwardToCloud, is visible to recorders called after it.
        for( AnalyticRecorder recorder : recorders ){
            recorder.recordEvent(event);
        }
    }

    public void recordEvent(String event, JSONObject properties, AnalyticScope scope){
        recordEvent(new AnalyticEvent(event, properties, scope));
    }

    public void recordEvent(String event, AnalyticScope scope){
        recordEvent(new AnalyticEvent(event, scope));
    }

    //
    // Service Events
    //
    public void recordServiceEvent(String event, SavantDevice service, AnalyticScope scope){
        recordEvent(AnalyticEvent.eventWithService(event, service, scope));
    }

    public void recordServiceEvent(String event, Service service, AnalyticScope scope){
        recordEvent(AnalyticEvent.eventWithService(event, service, scope));
    }

    //
    // Favorite Events
    //
    public void recordChannelEvent(String event, SavantFavoriteChannel.Channel channel, AnalyticScope scope){
        recordEvent(AnalyticEvent.eventWithChannel(event, channel, scope));
    }

    //
    // Scene Events
    //
    public void recordSceneEvent(String event, SavantScene.SceneItem scene, AnalyticScope scope){
        // The voice flag defaults to false.
        recordSceneEvent(event, scene, false, scope);
    }
    
    public void recordSceneEvent(String event, SavantScene.SceneItem scene, boolean isVoiceEvent, AnalyticScope scope){
        recordEvent(AnalyticEvent.eventWithScene(event, scene, isVoiceEvent, scope));
    }
}
