/*
 * Builds a paged card view of factory-reset instructions for the given components. newInstance
 * picks the header icon and packs the title, icon and instruction cards into the arguments of the
 * requested fragment class. getInstructionCards maps each component to a lamp card, a
 * remote-or-base card or a blaster card. If no component matches, it returns a general reset card
 * together with all three device cards.
 */
package com.selrono.controlapp.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.view.cards.options.CardOption;
import com.selrono.controlapp.view.cards.options.CardOptionViewPagerFragment;
import com.selrono.controlapp.view.cards.options.InstructionCardOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResetInstructionFragment extends CardOptionViewPagerFragment {

    @Override
    protected boolean showFooter() {
        return true;
    }

    public static Fragment newInstance(Context context, Class instructionFragmentClass, List<EDMComponent> components) {
        final String title = context.getString(R.string.factory_reset);

        // The generic icon is used for zero or several components; exactly one component gets its
        // own image from CardFactory.
        int iconResource = R.drawable.stock_smart_host;
        if (components.size() == 1) {
            iconResource = CardFactory.getImageResource(components.get(0));
        }

        ArrayList<CardOption> options = getInstructionCards(context, components);
        Bundle b = CardOptionViewPagerFragment.createBundle(title, iconResource, options);
        // The fragment is instantiated from the given class's name, with the bundle as its
        // arguments.
        return Fragment.instantiate(context, instructionFragmentClass.getName(), b);
    }

    public static ArrayList<CardOption> getInstructionCards(Context context, List<EDMComponent> components) {

        // The cards are collected in a HashSet. Repeated components therefore yield one card only
        // where CardOption's equals and hashCode treat the cards as equal, and the returned order
        // is the set's iteration order, not the component order.
        Set<CardOption> cards = new HashSet<>();

        if (components != null) {
            for (EDMComponent component : components) {
                // The checks run in this order, so a component that passes more than one test gets
                // only the first matching card; a component that passes none adds nothing.
                if (ComponentFactory.isSavantLamp(component)) {
                    final String resetLampTitle = context.getString(R.string.factory_reset_lamp_title);
                    // Lamps and remotes share the same pin reset message, while blasters get their
                    // own message.
                    final String resetMsg = context.getString(R.string.factory_pin_reset_msg);
                    final InstructionCardOption resetLamp = new InstructionCardOption(resetLampTitle, resetMsg, R.drawable.ic_diag_oobe_restore_cards_resetlamp);
                    cards.add(resetLamp);

                } else if (ComponentFactory.isSavantRemoteOrBase(component)) {
                    final String resetRemoteTitle = context.getString(R.string.factory_reset_remote_title);
                    final String resetMsg = context.getString(R.string.factory_pin_reset_msg);
                    final InstructionCardOption resetRemote = new InstructionCardOption(resetRemoteTitle, resetMsg, R.drawable.ic_diag_oobe_restore_cards_resetbase);
                    cards.add(resetRemote);

                } else if (ComponentFactory.isSavantBlaster(component)) {
                    final String resetBlasterTitle = context.getString(R.string.factory_reset_blaster_title);
                    final String resetMsg = context.getString(R.string.factory_pin_reset_blaster_msg);
                    final InstructionCardOption resetBlaster = new InstructionCardOption(resetBlasterTitle, resetMsg, R.drawable.ic_diag_remote_blaster_reset);
                    cards.add(resetBlaster);
                }
            }
        }

        // If we still don't match any options, just give them everything we have.
        if (cards.size() == 0){
            final String factoryResetTitle = context.getString(R.string.factory_reset_title);
            final String msg = context.getString(R.string.factory_reset_msg);
            final CardOption factoryReset = new CardOption(factoryResetTitle, msg, R.drawable.ic_diag_oobe_restore_cards_resetdevices, null);
            cards.add(factoryReset);

            final String resetLampTitle = context.getString(R.string.factory_reset_lamp_title);
            final String resetLampMsg = context.getString(R.string.factory_pin_reset_msg);
            final InstructionCardOption resetLamp = new InstructionCardOption(resetLampTitle, resetLampMsg, R.drawable.ic_diag_oobe_restore_cards_resetlamp);
            cards.add(resetLamp);

            final String resetRemoteTitle = context.getString(R.string.factory_reset_remote_title);
            final String resetRemoteMsg = context.getString(R.string.factory_pin_reset_msg);
            final InstructionCardOption resetRemote = new InstructionCardOption(resetRemoteTitle, resetRemoteMsg, R.drawable.ic_diag_oobe_restore_cards_resetbase);
            cards.add(resetRemote);

            final String resetBlasterTitle = context.getString(R.string.factory_reset_blaster_title);
            final String resetBlasterMsg = context.getString(R.string.factory_pin_reset_blaster_msg);
            final InstructionCardOption resetBlaster = new InstructionCardOption(resetBlasterTitle, resetBlasterMsg, R.drawable.ic_diag_remote_blaster_reset);
            cards.add(resetBlaster);
        }

        final ArrayList<CardOption> options = new ArrayList<>();
        // The set is copied into an ArrayList, the type this method returns and newInstance passes
        // on.
        options.addAll(cards);

        return options;
    }

}
