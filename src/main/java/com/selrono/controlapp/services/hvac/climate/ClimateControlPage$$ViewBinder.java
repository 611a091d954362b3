/*
 * Connects a ClimateControlPage to the views of its inflated layout: bind looks up each view by
 * id, casts it to the field's type and assigns it, then returns an unbinder that later clears the
 * same fields. The page calls ButterKnife.bind right after inflating its layout, so every id used
 * here must exist in that layout.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

@SuppressWarnings("all")
public class ClimateControlPage$$ViewBinder<T extends ClimateControlPage> implements ViewBinder<T>
{
	/**
	 * findRequiredView fails when an id is absent, and the quoted text names the field in that
	 * error; castView fails when the view does not have the field's type.
	 */
	@Override public Unbinder bind(Finder finder, T target, Object source)
	{
		InnerUnbinder<T> unbinder = createUnbinder(target);
		View view;
		view = finder.findRequiredView(source, R.id.climate_widget, "field 'climateWidget'");
		//noinspection ConstantConditions
		target.climateWidget = finder.castView(view, R.id.climate_widget, "field 'climateWidget'");
		view = finder.findRequiredView(source, R.id.inside_text, "field 'currentTemp'");
		//noinspection ConstantConditions
		target.currentTemp = finder.castView(view, R.id.inside_text, "field 'currentTemp'");
		view = finder.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper'");
		//noinspection ConstantConditions
		target.viewFlipper = finder.castView(view, R.id.view_flipper, "field 'viewFlipper'");
		view = finder.findRequiredView(source, R.id.inside_humidity, "field 'insideHumidity'");
		//noinspection ConstantConditions
		target.insideHumidity = finder.castView(view, R.id.inside_humidity, "field 'insideHumidity'");
		view = finder.findRequiredView(source, R.id.outside_temp, "field 'outsideTemp'");
		//noinspection ConstantConditions
		target.outsideTemp = finder.castView(view, R.id.outside_temp, "field 'outsideTemp'");
		view = finder.findRequiredView(source, R.id.child_one, "field 'mFlipperChildOne'");
		//noinspection ConstantConditions
		target.mFlipperChildOne = finder.castView(view, R.id.child_one, "field 'mFlipperChildOne'");
		view = finder.findRequiredView(source, R.id.child_two, "field 'mFlipperChildTwo'");
		//noinspection ConstantConditions
		target.mFlipperChildTwo = finder.castView(view, R.id.child_two, "field 'mFlipperChildTwo'");
		view = finder.findRequiredView(source, R.id.fan_holder, "field 'mFanHolder'");
		//noinspection ConstantConditions
		target.mFanHolder = finder.castView(view, R.id.fan_holder, "field 'mFanHolder'");
		// This field is a plain View, so it is assigned without a cast.
		target.obfuscator = finder.findRequiredView(source, R.id.obfuscator, "field 'obfuscator'");
		return unbinder;
	}

	protected InnerUnbinder<T> createUnbinder(T target)
	{
		return new InnerUnbinder<>(target);
	}

	/**
	 * Holds the bound page until unbind; clearing the reference afterwards makes a second unbind
	 * throw instead of running twice.
	 */
	protected static class InnerUnbinder<T extends ClimateControlPage> implements Unbinder
	{
		private T target;

		protected InnerUnbinder(T target)
		{
			this.target = target;
		}

		@Override public final void unbind()
		{
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			unbind(target);
			target = null;
		}

		/**
		 * Nulls every field that bind assigned, so the page stops holding its views; any field
		 * added to bind needs a matching line here.
		 */
		protected void unbind(T target)
		{
			target.climateWidget = null;
			target.currentTemp = null;
			target.viewFlipper = null;
			target.insideHumidity = null;
			target.outsideTemp = null;
			target.mFlipperChildOne = null;
			target.mFlipperChildTwo = null;
			target.mFanHolder = null;
			target.obfuscator = null;
		}
	}
}
