/*
 * Shows either a pool or a spa temperature control, chosen by the model from the fragment
 * arguments. The screen has a current-temperature label, an outside-temperature label, and a
 * setpoint arc with up and down arrows. The setpoint runs through a ContinuousValueLatcher: arrow
 * taps and arc drags set its UI value, which sends a setpoint through the model after a delay,
 * while setpoint streams from the model set its state value, which updates the text and animates
 * the arc. Integer.MIN_VALUE marks an unknown value and is shown as "--". The latch is created in
 * onCreate, views are bound in onCreateView, and streams are subscribed in onStart and cleared in
 * onStop.
 */
package com.selrono.controlapp.services.poolspa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.controlapp.widgets.hvac.ClimateRange;
import com.selrono.core.data.SavantEntities;
import com.selrono.elements.data.ContinuousValueLatcher;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.UtilsModel;

public class PoolSpaWidgetFragment extends SavantServiceFragment implements View.OnClickListener,
		ClimateRange.OnRangeArcChangeListener {

	public static final String TAG = PoolSpaWidgetFragment.class.getSimpleName();
	/**
	 * Used as both the latch's back-off delay and its send delay.
	 */
	private static final int BACK_OFF = 2000;
	private PoolSpaWidgetModel viewModel = new PoolSpaWidgetModel();
	@BindView(R.id.down_arrow_holder)
	FrameLayout downButton;
	private CompositeDisposable subscriptions = new CompositeDisposable();
	private int poolMinTemp;
	private int poolMaxTemp;
	private int spaMinTemp;
	private int spaMaxTemp;
	@BindView(R.id.main_temp)
	SavantFontTextView mMainText;
	@BindView(R.id.pool_temp)
	SavantFontTextView mPoolTemp;
	@BindView(R.id.outside_temp)
	SavantFontTextView mOutsideTemp;
	@BindView(R.id.range_arc)
	ClimateRange mClimateRange;
	@BindView(R.id.up_arrow_holder)
	FrameLayout upButton;
	private ContinuousValueLatcher<Integer> tempLatch;
	/**
	 * Held weakly so this fragment does not keep the callback alive; each use checks for a
	 * reference that is unset or already collected.
	 */
	private WeakReference<PoolSpaCallback> mCallback;

	public void setCallback(PoolSpaCallback callback) {
		mCallback = new WeakReference<>(callback);
	}

	/**
	 * Only the entity and the pool flag go into the arguments, which viewModel.onCreate receives.
	 */
	public static PoolSpaWidgetFragment newInstance(final SavantEntities.PoolSpaEntity entity, int position, boolean poolUsage) {
		PoolSpaWidgetFragment fragment = new PoolSpaWidgetFragment();
		Bundle args = new Bundle();
		args.putParcelable("entity_key", entity);
		args.putBoolean("is_pool_key", poolUsage);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel.onCreate(getArguments());
		final UtilsModel utils = new UtilsModel();
		SavantMVP.getMVPComponent().inject(utils);
		// The limits are copied once here and used both for the arc bounds and for clamping arrow
		// taps.
		poolMinTemp = viewModel.getPoolMinTemp();
		poolMaxTemp = viewModel.getPoolMaxTemp();
		spaMinTemp = viewModel.getSpaMinTemp();
		spaMaxTemp = viewModel.getSpaMaxTemp();
		tempLatch = new ContinuousValueLatcher<>(utils.timers, utils.schedulers);
		tempLatch.setBackoffDelay(BACK_OFF);
		tempLatch.setSendDelay(BACK_OFF);
		tempLatch.setValueSender(value -> {
			viewModel.sendSetpoint(value);
		});
		// Runs for both kinds of latch update, but the arc is animated only for state updates,
		// since UI updates come from arrows or drags that already move it. Pool mode uses the
		// arc's top handle and spa mode its bottom handle.
		tempLatch.setUpdateListener((val, isUiUpdate) -> {
			if (val == null) {
				mMainText.setText("");
			} else if (val == Integer.MIN_VALUE) {
				mMainText.setText("--");
			} else {
				mMainText.setText(String.valueOf(val));
				if (!isUiUpdate) {
					if (viewModel.isPool()) {
						mClimateRange.animateProgressTop(val);
					} else {
						mClimateRange.animateProgressBottom(val);
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_pool_spa_widget_layout, container, false);
		ButterKnife.bind(this, mainView);
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SavantFont.setTypeFaceFromType(mMainText, 17);
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		if (viewModel.isPool()) {
			mClimateRange.setBounds(poolMinTemp, poolMaxTemp);
			mClimateRange.setOnSeekArcChangeListener(this);
			mClimateRange.setClimateMode(ClimateRange.RangeType.COOl);
			mMainText.setTextColor(ContextCompat.getColor(mMainText.getContext(), R.color.coolOverlay));
		} else {
			mClimateRange.setBounds(spaMinTemp, spaMaxTemp);
			mClimateRange.setOnSeekArcChangeListener(this);
			mClimateRange.setClimateMode(ClimateRange.RangeType.HEAT);
			mMainText.setTextColor(ContextCompat.getColor(mMainText.getContext(), R.color.hotOverlay));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initializeDisposables();
		viewModel.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		viewModel.onStop();
		// clear disposes the stream subscriptions but leaves the CompositeDisposable reusable for
		// the next onStart.
		subscriptions.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		viewModel.onDestroy();
		// After this, the latch holds no lambda that refers to this fragment's views or view
		// model.
		tempLatch.setUpdateListener(null);
		tempLatch.setValueSender(null);
	}

	private void initializeDisposables() {
		if (viewModel.isPool()) {
			subscriptions.add(viewModel.observePoolTemp().subscribe(temp -> {
				String tempText = "--";
				if (temp != Integer.MIN_VALUE) {
					tempText = temp.toString();
				}
				mPoolTemp.setText(getResources().getString(R.string.pool_temp, tempText));
				if (temp != Integer.MIN_VALUE) {
					mClimateRange.setDotValueProgress(temp, false);
				}
			}));
			subscriptions.add(viewModel.observePoolOutsideTemp().subscribe(temp -> {
				String tempText = "--";
				if (temp != Integer.MIN_VALUE) {
					tempText = temp.toString();
				}
				mOutsideTemp.setText(getResources().getString(R.string.outside_temp, tempText));
			}));
			// Null and unknown setpoints are filtered out, so the latch keeps its last known value
			// instead of showing "--" or a blank.
			subscriptions.add(viewModel.observePoolSetpoint().filter(setpoint -> setpoint != null && setpoint != Integer.MIN_VALUE)
					.subscribe(setpoint -> {
						tempLatch.setStateValue(setpoint);
					}));
		} else {
			subscriptions.add(viewModel.observeSpaTemp().subscribe(temp -> {
				String tempText = "--";
				if (temp != Integer.MIN_VALUE) {
					tempText = temp.toString();
				}
				// Spa mode reuses the same label view with the spa text.
				mPoolTemp.setText(getResources().getString(R.string.spa_temp, tempText));
				if (temp != Integer.MIN_VALUE) {
					mClimateRange.setDotValueProgress(temp, false);
				}
			}));
			subscriptions.add(viewModel.observeSpaOutsideTemp().subscribe(temp -> {
				String tempText = "--";
				if (temp != Integer.MIN_VALUE) {
					tempText = temp.toString();
				}
				mOutsideTemp.setText(getResources().getString(R.string.outside_temp, tempText));
			}));
			subscriptions.add(viewModel.observeSpaSetpoint().filter(setpoint -> setpoint != null && setpoint != Integer.MIN_VALUE)
					.subscribe(setpoint -> {
						tempLatch.setStateValue(setpoint);
					}));
		}
	}

	@Override
	public void onClick(View v) {
		int temp;
		// Taps are ignored until a known setpoint exists.
		if (tempLatch.getValue() != null && tempLatch.getValue() != Integer.MIN_VALUE) {
			switch (v.getId()) {
				case R.id.up_arrow_holder:
				case R.id.down_arrow_holder:
					if (viewModel.isPool()) {
						// An out-of-range value jumps back inside the limits. For example, with
						// limits 60 to 90 and a value of 95, up gives min(90, 61) = 61 and down
						// gives max(60, 89) = 89. Inside the range, 75 moves to 76 or 74, clamped
						// to the limits.
						if (tempLatch.getValue() < poolMinTemp || tempLatch.getValue() > poolMaxTemp) {
							if (v.getId() == R.id.up_arrow_holder) {
								temp = Math.min(poolMaxTemp, poolMinTemp + 1);
							} else {
								temp = Math.max(poolMinTemp, poolMaxTemp - 1);
							}
						} else if (v.getId() == R.id.up_arrow_holder) {
							temp = Math.min(poolMaxTemp, tempLatch.getValue() + 1);
						} else {
							temp = Math.max(poolMinTemp, tempLatch.getValue() - 1);
						}
						tempLatch.setUIValue(temp);
					} else {
						if (tempLatch.getValue() < spaMinTemp || tempLatch.getValue() > spaMaxTemp) {
							if (v.getId() == R.id.up_arrow_holder) {
								temp = Math.min(spaMaxTemp, spaMinTemp + 1);
							} else {
								temp = Math.max(spaMinTemp, spaMaxTemp - 1);
							}
						} else if (v.getId() == R.id.up_arrow_holder) {
							temp = Math.min(spaMaxTemp, tempLatch.getValue() + 1);
						} else {
							temp = Math.max(spaMinTemp, tempLatch.getValue() - 1);
						}
						tempLatch.setUIValue(temp);
					}
					// The arc is animated directly here because the latch's update listener skips
					// the arc for UI updates.
					if (viewModel.isPool()) {
						mClimateRange.animateProgressTop(temp);
					} else {
						mClimateRange.animateProgressBottom(temp);
					}
					break;
			}
		}
	}

	@Override
	public void onProgressChangedSingleSetPoint(int displayProgress, boolean fromUser) {

	}

	@Override
	public void onProgressChangedBottom(int progress, boolean fromUser) {
		// Only drags flagged as fromUser set the latch's UI value.
		if (fromUser) {
			tempLatch.setUIValue(progress);
		}
	}

	@Override
	public void onProgressChangedTop(int progress, boolean fromUser) {
		if (fromUser) {
			tempLatch.setUIValue(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(boolean isTop) {
		// Touch start is forwarded only for the top handle, while touch stop is forwarded for any
		// touch.
		if (mCallback != null && mCallback.get() != null && isTop) {
			mCallback.get().onStartTrackingTouch();
		}
	}

	@Override
	public void onStopTrackingTouch() {
		if (mCallback != null && mCallback.get() != null) {
			mCallback.get().onStopTrackingTouch();
		}
	}

	public interface PoolSpaCallback {
		void onStartTrackingTouch();

		void onStopTrackingTouch();
	}
}
