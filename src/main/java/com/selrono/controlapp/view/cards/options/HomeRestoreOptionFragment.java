/*
 * Card picker that lists homes to restore: newInstance turns each home into a HomeRestoreOption,
 * and selecting a card hands that home's id to the hosting activity. The background is turned off,
 * so the 0 background id passed to the factory is never loaded.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.core.discovery.SavantHome;

import java.util.ArrayList;

public class HomeRestoreOptionFragment extends CardOptionViewPagerFragment {

  public static Fragment newInstance(Context context, ArrayList<SavantHome> homes) {
    ArrayList<CardOption> options = new ArrayList<>();
    for (SavantHome home : homes) {
      // A null home name falls back to the generic home string.
      String homeTitle = home.name != null ? home.name : context.getString(R.string.savant_home);
      options.add(new HomeRestoreOption(homeTitle, R.drawable.img_home_mid, context.getString(R.string.restore), home.homeID));
    }
    return CardOptionViewPagerFragment.newInstance(context, HomeRestoreOptionFragment.class, context.getString(R.string.restore_home_select), 0, options);
  }

  @Override
  public void onOptionSelected(View view, int position) {
    // Does nothing unless the host activity is Navigable, and any button or link on a card
    // triggers it. The cast relies on every option having been built by newInstance above.
    if(getActivity() instanceof Navigable){
      Bundle args = new Bundle();
      args.putString("home_id", ((HomeRestoreOption)options.get(position)).homeId);
      ((Navigable)getActivity()).next(args);
    }
  }

  @Override
  protected boolean showBackground() {
    return false;
  }
}
