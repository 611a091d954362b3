package com.selrono.controlapp.services

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.framework.BaseActivity
import com.selrono.controlapp.home.HomeImageHelper
import com.selrono.controlapp.services.av.appletv.AppleTVControlFragment
import com.selrono.controlapp.services.av.cd.CDTabHostFragment
import com.selrono.controlapp.services.av.dvd.DVDTabHostFragment
import com.selrono.controlapp.services.av.externalmedia.ExternalMediaTabHostFragment
import com.selrono.controlapp.services.av.media.sms.SMSFragment
import com.selrono.controlapp.services.av.media.sonos.SonosFragment
import com.selrono.controlapp.services.av.radio.RadioTabHostFragment
import com.selrono.controlapp.services.av.static_.StaticInputFragment
import com.selrono.controlapp.services.av.surveillance.SurveillanceTabHostFragment
import com.selrono.controlapp.services.av.tv.TVTabHostFragment
import com.selrono.controlapp.services.av.vcr.VCRTabHostFragment
import com.selrono.controlapp.services.fans.FanScopeSelectorFragment
import com.selrono.controlapp.services.lighting.LightingTabHostFragment
import com.selrono.controlapp.services.poolspa.PoolSpaFragment
import com.selrono.controlapp.services.security.SecurityTabHostFragment
import com.selrono.controlapp.services.shades.ShadeScopeSelectorFragment
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.core.data.service.ServiceTypes
import com.selrono.elements.activities.HomeImageCapableActivity
import com.selrono.elements.activities.SlideDownActivity
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout

/**
 * The generic service screen, for services without a dedicated screen (AV sources, pool and spa,
 * security, shades, fans, lighting). It is started by ServicesUtils and IntentNavigation with:
 * - "service_group": the SavantDevice (service group), made the current device of the app;
 * - "service": a single Service, used when no group is given (or picked from the group by room);
 * - "service_args": a Bundle handed to the service's fragment (with "service_room" to scope it);
 * - "service_group_complete" and "service_needs_distribution", read back by the fragments.
 * It hosts the service's fragment in a slide-down panel; dragging it down closes the screen.
 */
class ServiceActivity : BaseActivity(), SlideDownActivity, HomeImageCapableActivity {

    private val homeImageHelper = HomeImageHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as Control).appComponent.inject(this)
        // Injection comes first: BaseActivity.onCreate reads the injected connection monitor.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_sliding)

        homeImageHelper.setImageTarget(requireViewById(R.id.backgroundImage))

        getSlideLayout().addPanelSlideListener(object : SimpleSlideDownLayout.SimplePanelSlideListener() {
            override fun onPanelCollapsed(panel: View?) {
                finish()
                overridePendingTransition(0, android.R.anim.fade_out)
            }
        })

        val serviceArgs = intent.getBundleExtra("service_args") ?: Bundle()
        val room: Room? = serviceArgs.getParcelable("service_room") ?: Savant.context.room
        val device: SavantDevice? = intent.getParcelableExtra("service_group")
        val service: Service? = intent.getParcelableExtra("service") ?: device?.getServiceInRoom(room)

        if (service == null) {
            Log.w(tag, "Started without a service; add a 'service_group' or 'service' extra")
            finish()
            return
        }

        // The service fragments and the now playing and volume views read the current device.
        Savant.context.setSavantDevice(device ?: SavantDevice(service))

        if (savedInstanceState == null) {
            val fragment = createServiceFragment(service)
            fragment.arguments = Bundle(serviceArgs).apply { putParcelable("service", service) }
            supportFragmentManager.beginTransaction()
                .replace(com.selrono.controlapp.pro.R.id.container, fragment, CONTENT_FRAGMENT_TAG)
                .commit()
        }
    }

    /**
     * The screen of each service type; AV sources without their own screen get the static input
     * controls.
     */
    private fun createServiceFragment(service: Service): Fragment {
        val serviceId = service.serviceID.orEmpty()
        return when {
            ServiceTypes.isSecurity(service) -> SecurityTabHostFragment()
            ServiceTypes.isPoolSpa(service) -> PoolSpaFragment()
            ServiceTypes.isShade(service) -> ShadeScopeSelectorFragment()
            ServiceTypes.isFan(service) -> FanScopeSelectorFragment()
            ServiceTypes.isLighting(service) -> LightingTabHostFragment()
            ServiceTypes.isSONOS(service) -> SonosFragment()
            ServiceTypes.isMediaQuery(service) || ServiceTypes.isSavantMusic(service) -> SMSFragment()
            ServiceTypes.isAppleIR(service) -> AppleTVControlFragment()
            ServiceGrouping.isCDLike(serviceId) -> CDTabHostFragment()
            ServiceGrouping.isRadio(serviceId) -> RadioTabHostFragment()
            ServiceGrouping.isCableLike(serviceId) || ServiceTypes.isSmartTV(service) -> TVTabHostFragment()
            ServiceGrouping.isDVDLike(serviceId) -> DVDTabHostFragment()
            ServiceGrouping.isSurveillanceLike(serviceId) -> SurveillanceTabHostFragment()
            ServiceTypes.isExternalMediaServer(service) -> ExternalMediaTabHostFragment()
            serviceId.startsWith(VCR) -> VCRTabHostFragment()
            else -> StaticInputFragment()
        }
    }

    override fun setDragView(dragView: View) {
        getSlideLayout().setDragView(dragView)
    }

    override fun setDragEnabled(isEnabled: Boolean) {
        getSlideLayout().isTouchEnabled = isEnabled
    }

    override fun getSlideLayout(): SimpleSlideDownLayout = requireViewById(R.id.slidingDownLayout)

    /**
     * Shows the home image behind the service, or a plain background.
     */
    override fun setImageEnabled(isEnabled: Boolean) {
        val imageView = requireViewById<ImageView>(R.id.backgroundImage)
        if (isEnabled) {
            homeImageHelper.setImageTarget(imageView)
        } else {
            homeImageHelper.removeImageTarget()
            imageView.setImageResource(R.color.color02shade01)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        homeImageHelper.removeImageTarget()
    }

    companion object {
        private const val CONTENT_FRAGMENT_TAG = "content_fragment_tag"
        private const val VCR = "SVC_AV_VCR"
    }
}
