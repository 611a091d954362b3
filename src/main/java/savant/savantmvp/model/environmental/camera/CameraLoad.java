/*
 * Builds camera loads from a service and exposes the camera entity's stream settings and URLs. The
 * factory copies the given service's component and logical component onto a security-camera
 * service, asks the HomeModel for matching entities and wraps the first match. Callers get null
 * when nothing matches, and the private constructor leaves the factory as the only way to create
 * one.
 */
package savant.savantmvp.model.environmental.camera;

import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.service.Service;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import savant.savantmvp.model.environmental.EnvironmentalLoad;
import savant.savantmvp.model.sdk.EntityScope;
import savant.savantmvp.model.sdk.HomeModel;

public final class CameraLoad extends EnvironmentalLoad
{
    public static CameraLoad newCameraLoadForComponent(Service service, HomeModel homeModel)
    {
        CameraLoad cameraLoad = null;
        {
            Service newService = Service.fromServiceID("SVC_ENV_SECURITYCAMERA");
            newService.component = service.component;
            newService.logicalComponent = service.logicalComponent;
            List<SavantEntities.Entity> entities = homeModel.getEntities(new EntityScope(null, null, newService));
            if (!entities.isEmpty())
                cameraLoad = new CameraLoad(entities.get(0), homeModel);
        }
        return cameraLoad;
    }

    private CameraLoad(SavantEntities.Entity entity, HomeModel homeModel) {
        super(entity, homeModel);
    }

    /**
     * Every accessor goes through this cast, which throws ClassCastException if the wrapped entity
     * is not a CameraEntity.
     */
    public SavantEntities.CameraEntity getCameraEntity() {
        return (SavantEntities.CameraEntity) entity;
    }

    public String getCameraID() {
        return getCameraEntity().cameraID;
    }

    public int getFullScreenFormat(){
        return getCameraEntity().fullscreenFormat;
    }

    public float getFullScreenFrameRate(){
        return getCameraEntity().fullscreenFramerate;
    }

    /**
     * A null URI becomes an empty string, which the URL constructor rejects, so the method returns
     * null both for a missing URI and for one with an unknown protocol or bad syntax.
     */
    public URL getFullScreenUrl() {
        URL ret = null;
        try {
            URI uri = getCameraEntity().fullscreenURL;
            String key = uri != null ? uri.toString() : "";
            ret = new URL(key);
        } catch (MalformedURLException mex) {
        }
        return ret;
    }

    public void startFullscreenStream(boolean inThumbnail, boolean headers){
        getCameraEntity().startStream(inThumbnail, headers);
    }

    public void stopFullscreenStream(boolean inThumbnail, boolean headers){
        getCameraEntity().stopStream(inThumbnail, headers);
    }

    public int getHighMultiCastFormat(){
        return getCameraEntity().highMulticastFormat;
    }

    public URI getHighMultiCastURI(){
        return getCameraEntity().highMulticastURL;
    }

}
