package com.selrono.elements.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.data.service.Service;
import com.selrono.elements.activities.HomeImageCapableActivity;
import com.selrono.elements.activities.SlideDownActivity;
import com.selrono.savantelements.R;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment bound to one Service. It builds ServiceRequests for that service and sends them through
 * Savant.control.
 */
public class SavantServiceFragment extends SavantFragment {

  public static final String SERVICE_KEY = "service";

  private Service currentService;

  private List<String> validCommandStrings;

  private SlideDownActivity slideDownActivity;
  protected HomeImageCapableActivity imageActivity;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Each cast has its own try, so one unsupported feature does not disable the other.
    try {
      slideDownActivity = (SlideDownActivity) activity;
    } catch (ClassCastException e) {
      // The activity does not support these features.
    }
    try {
      imageActivity = (HomeImageCapableActivity) activity;
    } catch (ClassCastException e) {
      // The activity does not support these features.
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over arguments, so a service set with setCurrentService() survives
    // recreation.
    if (savedInstanceState != null) {
      currentService = savedInstanceState.getParcelable(SERVICE_KEY);
    } else if (getArguments() != null) {
      currentService = getArguments().getParcelable(SERVICE_KEY);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (slideDownActivity != null) {
      // Subclasses override getToolBarId() when their toolbar uses a different id.
      SavantToolbar toolbar = view.findViewById(getToolBarId());
      if (toolbar != null) {
        slideDownActivity.setDragView(toolbar);
      }
    }

    if (imageActivity != null) {
      imageActivity.setImageEnabled(isBackgroundHomeImage());
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saved under SERVICE_KEY so onCreate can restore it.
    outState.putParcelable(SERVICE_KEY, currentService);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment holds no reference to the activity after detaching.
    slideDownActivity = null;
    imageActivity = null;
  }

  public Service getCurrentService() {
    return currentService;
  }

  protected int getToolBarId() {
    return R.id.tool_bar;
  }

  protected void setSlideDownEnabled(boolean enabled) {
    if (slideDownActivity != null) {
      slideDownActivity.setDragEnabled(enabled);
    }
  }

  protected SimpleSlideDownLayout getActivitySlideDownLayout() {
    return (slideDownActivity != null) ? slideDownActivity.getSlideLayout() : null;
  }

  public List<String> getValidCommandStrings() {
    // Computed on the first call and cached. A later setCurrentService() clears the cache.
    if (validCommandStrings == null) {
      validCommandStrings = new ArrayList<>();
      if (currentService != null) {
        validCommandStrings = currentService.getValidCommandString();
      }
    }

    return validCommandStrings;
  }

  public ServiceRequest createRequest() {
    ServiceRequest request;
    // Without a service, a request is built with the no-argument constructor.
    if(currentService != null) {
      request = new ServiceRequest(currentService);
    } else {
      request = new ServiceRequest();
    }
    return request;
  }

  public ServiceRequest createRequest(String command) {
    ServiceRequest request = createRequest();
    // Same as createRequest() but with the command already set.
    request.request = command;
    return request;
  }

  public void sendRequest(String command) {
    ServiceRequest request = createRequest();
    request.request = command;
    sendRequest(request);
  }

  /**
   * Sends a {@link ServiceRequest} message through the connection.
   * @param request The {@link ServiceRequest} instance to send through the connection
   */
  public void sendRequest(ServiceRequest request) {
    Savant.control.sendMessage(request);
  }

  /**
   * This method sets the current service for the fragment that will not be mutated.  Specifically this
   * is used in {@link SavantServiceFragment#createRequest()} to create the {@link ServiceRequest} object
   *
   * @param service Service instance
   */
  public void setCurrentService(Service service) {
    // A null service is ignored and the previous one is kept. The stored value comes from copy(),
    // not the caller's instance.
    if(service != null) {
      currentService = service.copy();
      validCommandStrings = null;
    }
  }

  /**
   * Return the hold time in milliseconds.  This is used by the repeat command when a user presses and holds on particular
   * buttons.
   * @return Returns the hold time in milliseconds by default
   */
  public long getHoldTime() { return 1000; }

  /**
   * Return the repeat time in milliseconds.  This is used by the repeat command when a user presses and holds on particular
   * buttons.
   * @return Returns the repeat time in milliseconds by default
   */
  public long getRepeatTime() { return 200; }

  /**
   * Setting this to true will enable this UI to set the main Savant background image
   */
  protected boolean isBackgroundHomeImage() {
    return true;
  }
}
