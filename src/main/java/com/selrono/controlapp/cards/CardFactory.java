/*
 * Turns card descriptions into configured card views for the app's pagers and lists. buildCard is
 * the public entry point: it picks a builder by the runtime class of the CardItem. Items of no
 * recognised subclass are built from their CardType alone by buildDefaultCards. Each builder makes
 * a new view, configures it through chained calls that depend on flags on the item, and returns it
 * cast to the CardView subtype the caller asked for. getImageResource separately maps a device
 * component to a drawable, and nothing is kept between calls.
 */
package com.selrono.controlapp.cards;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import androidx.cardview.widget.CardView;

import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.config.components.EmergentComponent;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.HomeUtils;
import com.selrono.controlapp.view.cards.BasicCardView;
import com.selrono.controlapp.view.cards.ConditionsCardView;
import com.selrono.controlapp.view.cards.DeviceCardView;
import com.selrono.controlapp.view.cards.InputCardView;
import com.selrono.controlapp.view.cards.options.TitleMessageCardView;
import com.selrono.controlapp.view.cards.tips.TipCard;
import com.selrono.core.cloud.SavantInvite;
import com.selrono.core.data.user.SavantUser;

import java.util.ArrayList;
import java.util.List;

public class CardFactory {

    /**
     * CardItem parcels a value by its ordinal, so reordering or inserting constants changes what
     * previously written parcels decode to.
     */
    public enum CardType {
        CONNECT,
        INVITATION_NO_MESSAGE,
        INVITATION_MESSAGE,
        GUEST_LOCAL_ONLY,
        HOST_NOT_FOUND,
        ACCESS_REQUEST,
        ACCESS_AWAITING,
        ACCESS_GRANTED,
        OTA_IN_PROGRESS,
        INPUT_SIGN_IN,
        INPUT_CREATE_ACCOUNT,
        INPUT_USER_INFO,
        INPUT_ON_BOARD_PASSWORD,
        TIP_CARD,
        BASIC_CARD_ITEM,
        PROVIDER_SETTINGS,
        INPUT_ZIP_CODE,
        SCENE_SERVICE,
        SCHEDULE
    }

    /**
     * The result is cast unchecked to whatever type the caller's assignment infers, so if that
     * type doesn't match the view actually built, the ClassCastException appears at the call site
     * rather than here.
     */
    public static <T extends CardView> T buildCard(Context context, CardItem cardItem) {
        // The instanceof checks run in this order and the first match wins, so an item that is an
        // instance of two listed classes goes to the earlier builder.
        if (cardItem instanceof HomeCardItem) {
            return (T) buildHomeCard(context, (HomeCardItem) cardItem);
        } else if (cardItem instanceof BasicCardItem) {
            return buildBasicCard(context, (BasicCardItem) cardItem);
        } else if (cardItem instanceof SceneSettingCardItem) {
            return buildSceneServiceCard(context, (SceneSettingCardItem) cardItem);
        } else if (cardItem instanceof SceneConditionsCardItem) {
            return buildSceneConditionsCard(context, (SceneConditionsCardItem) cardItem);
        } else if (cardItem instanceof ScheduleCardItem) {
            return buildScheduleCard(context, (ScheduleCardItem) cardItem);
        } else if (cardItem instanceof ProviderCardItem) {
            return buildProviderCard(context, (ProviderCardItem) cardItem);
        }

        // Anything else, a plain CardItem included, is built from its cardType alone.
        return buildDefaultCards(context, cardItem);
    }

    private static <T extends CardView> T buildBasicCard(Context context, BasicCardItem basicCardItem) {
        BasicCardView cardView = new BasicCardView(context)
                .withTitle(basicCardItem.title)
                .withSubject(basicCardItem.subject, R.dimen.row06)
                .withButton(basicCardItem.primaryButton, R.dimen.row05)
                .withCamera(basicCardItem.hasCamera);

        // Android resource ids are positive, so an imageRes of 0 or less means no bundled drawable
        // was given and the image comes from imageFile, with img_home_mid as the second argument
        // as on the home cards.
        if (basicCardItem.imageRes > 0) {
            cardView.withImage(basicCardItem.imageRes);
        } else {
            cardView.withImage(basicCardItem.imageFile, R.drawable.img_home_mid);
        }

        return (T) cardView;
    }

    /**
     * The set-point layout depends on layoutMode, and every listed mode also sets the next date
     * from the item.
     */
    private static <T extends CardView> T buildScheduleCard(Context context, ScheduleCardItem scheduleCardItem) {
        ScheduleCardView cardView = new ScheduleCardView(context);
        // A layoutMode not listed here leaves the card unconfigured, with neither set points nor a
        // next date.
        switch (scheduleCardItem.layoutMode) {
            case MODE_COOL:
                cardView.withCoolMode(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;

            case MODE_HEAT:
                cardView.withHeatMode(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;

            case MODE_AUTO:
                cardView.withDualSetPointTemp(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;

            case MODE_HUMIDITY:
                cardView.withDualSetPointHumid(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;
            // The single-set-point modes get their own layouts rather than the cool, heat or auto
            // ones, though they read the same mSetPoints.
            case MODE_AUTO_SINGLESET:
                cardView.withSingleSetPointTempAuto(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;
            case MODE_COOL_SINGLESET:
                cardView.withSingleSetPointTempCool(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;
            case MODE_HEAT_SINGLESET:
                cardView.withSingleSetPointTempHeat(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;
            case MODE_HUMIDITY_HUMIDIFY:
                cardView.withHumidifyOnly(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;
            case MODE_HUMIDITY_DEHUMIDIFY:
                cardView.withDehumidifyOnly(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;
            case MODE_HUMIDITY_HUMIDITY:
                cardView.withHumidityOnly(scheduleCardItem.mSetPoints)
                        .withNextDate(scheduleCardItem.nextDate);
                break;

        }
        return (T) cardView;
    }

    /**
     * Starts from stock_smart_host, which is returned when no check below matches.
     */
    public static int getImageResource(EDMComponent component) {
        String model = component.model;
        int imgResource = R.drawable.stock_smart_host;

        if (ComponentFactory.isSonosDevice(component)) {
            // Unknown Sonos models fall back to the Play:1 image
            imgResource = R.drawable.img_sonos_play1;
            // Models are compared as exact strings, case and punctuation included, so any other
            // spelling keeps the fallback image set above.
            switch (model) {
                case "CONNECT":
                    imgResource = R.drawable.img_sonos_connect;
                    break;

                case "CONNECT:AMP":
                    imgResource = R.drawable.img_sonos_connect_amp;
                    break;

                case "PLAY:1":
                    imgResource = R.drawable.img_sonos_play1;
                    break;

                case "PLAY:3":
                    imgResource = R.drawable.img_sonos_play3;
                    break;

                case "PLAY:5":
                    imgResource = R.drawable.img_sonos_play5;
                    break;

                case "PLAYBAR":
                    imgResource = R.drawable.img_sonos_playbar;
                    break;
            }

            // Pairing is checked after the model and overrides it: a "PLAY:5" whose pair type is
            // "PairedSub" ends up with the stereo-pair image. A null or unlisted pair type keeps
            // the model image.
            String pairType = ((EmergentComponent)component).sonosPairType;
            if (pairType != null) {
                switch (pairType) {
                    case "Paired":
                    case "PairedSub":
                        imgResource = R.drawable.img_sonos_stereo_pair;
                        break;
                    case "SurroundSound":
                    case "SurroundSoundSub":
                        imgResource = R.drawable.img_sonos_surround_sound;
                        break;
                }
            }
        } else {
            // Else if it's a Savant component image
            if (ComponentFactory.isSavantLamp(component)) {
                // These checks run in order and stop at the first match, so a component that
                // satisfies several gets the earliest image. A component that matches none keeps
                // stock_smart_host.
                imgResource = R.drawable.stock_lamp_module;
            } else if (ComponentFactory.isSavantRemoteOrBase(component)) {
                imgResource = R.drawable.stock_remote_base;
            } else if (ComponentFactory.isSavantBlaster(component)) {
                imgResource = R.drawable.stock_puck;
            } else if (ComponentFactory.isNest(component)) {
                imgResource = R.drawable.img_oobe_nest;
            }
        }

        return imgResource;
    }

    /**
     * Two flags override cardType. The admin-confirmation prompt takes precedence, then the
     * finished-update state, and only when neither is set does cardType pick the layout.
     */
    private static BasicCardView buildHomeCard(Context context, HomeCardItem homeCardItem) {
        BasicCardView cardView;
        // Checked before finishedOTA, so a home with both flags set shows the confirmation prompt
        // with its continue and skip actions.
        if (homeCardItem.needsAdminConfirm) {
            return new BasicCardView(context)
                    .withTitle(homeCardItem.title)
                    .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                    .bodyHeight(2, false)
                    .withMessage(R.string.onboard_blueprint_host, R.dimen.row06)
                    .withButton(R.string.continue_label, R.dimen.row20)
                    .withLink(R.string.onboard_skip, R.dimen.row27);
        }

        // This differs from OTA_IN_PROGRESS below only in the boolean passed to spinnerDrawable
        // with the same success drawable, plus the connect button.
        if (homeCardItem.finishedOTA) {
            return new BasicCardView(context)
                    .withTitle(homeCardItem.title)
                    .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                    .spinnerDrawable(R.drawable.ic_host_success_check_96, false)
                    .withButton(R.string.connect, R.dimen.row06);
        }

        switch (homeCardItem.cardType) {
            case CONNECT:
                // A title ending in a newline and PREVIEW spans two lines, so the card must allow
                // a multi-line title: "Lake House\nPREVIEW" matches, "Lake House PREVIEW" does
                // not.
                final boolean isPreview = homeCardItem.title.endsWith("\nPREVIEW");
                cardView = new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .withButton(R.string.connect, R.dimen.row06);

                if (isPreview) {
                    cardView.enableMultiLineTitle();
                }

                return cardView;
            case ACCESS_AWAITING:
                // The admin lookup may return null, in which case the card shows no avatar.
                final SavantUser homeAdmin = HomeUtils.getHomeAdmin(homeCardItem.savantHome);

                // While access is awaited, the connect button is shown but disabled.
                cardView = new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .bodyHeight(0, false)
                        .withSubject(R.string.awaiting_response, R.dimen.row04)
                        .withButton(R.string.connect, R.dimen.row10)
                        .buttonEnabled(false);

                if (homeAdmin != null) {
                    cardView.withAvatar(homeAdmin);
                }

                return cardView;
            case ACCESS_REQUEST:
                return new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .withButton(R.string.request_access, R.dimen.row06);
            case OTA_IN_PROGRESS:
                return new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .withMessage(R.string.ota_progress_message, R.dimen.row05)
                        .spinnerDrawable(R.drawable.ic_host_success_check_96, true);
            case INVITATION_NO_MESSAGE:
                // The inviter's toString() fills the placeholder in invite_sent, and the same
                // inviter object supplies the avatar.
                final String inviteSentText = context.getString(R.string.invite_sent, homeCardItem.savantHome.invitation.inviter.toString());

                return new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .bodyHeight(0, false)
                        .withMessage(inviteSentText, R.dimen.row04)
                        .withButton(R.string.connect, R.dimen.row09)
                        .withAvatar(homeCardItem.savantHome.invitation.inviter);
            case INVITATION_MESSAGE:
                // Unlike INVITATION_NO_MESSAGE, the invite line goes in the subject and the
                // invite's own message below it, with a taller body and the button moved down to
                // row24.
                final SavantInvite savantInvite = homeCardItem.savantHome.invitation;
                final String inviteSubject = context.getString(R.string.invite_sent, savantInvite.inviter.toString());

                return new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .bodyHeight(2, false)
                        .withSubject(inviteSubject, R.dimen.row08)
                        .withMessage(savantInvite.message, R.dimen.row11)
                        .withButton(R.string.connect, R.dimen.row24)
                        .withAvatar(homeCardItem.savantHome.invitation.inviter);
            case HOST_NOT_FOUND:
                return new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .bodyHeight(2, false)
                        .withSubject(R.string.connection_unavailable, R.dimen.row06)
                        .withMessage(R.string.unable_to_connect_message, R.dimen.row11)
                        .withButton(R.string.retry_connection, R.dimen.row24);
            // Local-only guests get no button, only the subject and explanation.
            case GUEST_LOCAL_ONLY:
                return new BasicCardView(context)
                        .withTitle(homeCardItem.title)
                        .withImage(homeCardItem.savantHome.imageUrl, R.drawable.img_home_mid)
                        .bodyHeight(2, false)
                        .withSubject(R.string.connection_unavailable, R.dimen.row10)
                        .withMessage(R.string.only_local_access_message, R.dimen.row15);
        }

        // A cardType without a case here, such as INPUT_SIGN_IN, yields an empty BasicCardView
        // rather than null.
        return new BasicCardView(context);
    }

    /**
     * The button offers edit when the item already holds a provider and add when provider is null.
     */
    private static <T extends CardView> T buildProviderCard(Context context, ProviderCardItem providerCardItem) {
        return (T) new DeviceCardView(context)
                .withTitle(providerCardItem.title, false)
                .withTransparentBackground()
                .withIcon(providerCardItem.icon)
                .withButton1(providerCardItem.provider != null ? R.string.edit_provider : R.string.add_provider, R.dimen.row06, false);
    }

    /**
     * noCondition is checked first, so it wins even if isNestCondition is also true.
     */
    private static <T extends CardView> T buildSceneConditionsCard(Context context, SceneConditionsCardItem sceneConditionsCardItem) {
        if (sceneConditionsCardItem.noCondition) {
            return (T) new TitleMessageCardView(context)
                    .withTitle(R.string.no_conditions)
                    .withSubTitle(R.string.no_conditions_message);
        }

        // This condition type has its bottom row removed instead of getting the enabled/disabled
        // button.
        if (sceneConditionsCardItem.isNestCondition) {
            return (T) new ConditionsCardView(context)
                    .withIcon(sceneConditionsCardItem.icon)
                    .withMessage(sceneConditionsCardItem.title)
                    .withTopLeftButton(R.drawable.ic_close_48)
                    .withTopRightButton(R.drawable.ic_oobe_edit_textfield_40)
                    .withBottomGone();
        }
        ConditionsCardView conditionsCardView = new ConditionsCardView(context)
                .withIcon(sceneConditionsCardItem.icon)
                .withMessage(sceneConditionsCardItem.title)
                .withTopLeftButton(R.drawable.ic_close_48)
                .withTopRightButton(R.drawable.ic_oobe_edit_textfield_40);
        // isActive both picks the label and is passed on as the button's second argument.
        return (T) conditionsCardView.withBottomButton(sceneConditionsCardItem.isActive ? R.string.enabled : R.string.disabled, sceneConditionsCardItem.isActive);
    }

    private static <T extends CardView> T buildSceneServiceCard(Context context, SceneSettingCardItem sceneSettingCardItem) {
        // An empty item marks an empty list and gets a placeholder instead of a service card.
        if (sceneSettingCardItem.isEmptyItem) {
            return (T) new TitleMessageCardView(context)
                    .withTitle(R.string.no_scene_services)
                    .withSubTitle(R.string.no_scene_services_message);
        }
        // The default bottom line passes the title and the result of ListUtils.join over the rooms
        // (with 3, two separators and the rooms string) to scene_service_in. The hvac branch below
        // replaces it.
        final DeviceCardView cardView = new DeviceCardView(context)
                .withTitle(sceneSettingCardItem.title, false)
                .withIcon(sceneSettingCardItem.iconResId)
                .enableClose()
                .withBottomMessage(context.getString(R.string.scene_service_in, sceneSettingCardItem.title, ListUtils.join(sceneSettingCardItem.rooms, 3, ", ", " & ", context.getString(R.string.rooms))), R.dimen.row03)
                .withTransparentBackground();

        // For both hvac types the room text is rebuilt by count. With rooms [Den, Hall, Loft,
        // Attic] the three-or-more string gets "Den" and 3; two rooms are both named; one is named
        // alone. An empty list keeps the default line.
        if ("hvac".equals(sceneSettingCardItem.serviceType) || "hvacSSP".equals(sceneSettingCardItem.serviceType)) {
            // Copying into an ArrayList gives indexed get() whatever collection type rooms is.
            final List<String> rooms = new ArrayList<>(sceneSettingCardItem.rooms);
            if (sceneSettingCardItem.rooms.size() >= 3) {
              cardView.withBottomMessage(context.getString(R.string.scene_hvac_service_three_or_more, rooms.get(0), rooms.size() - 1));
            } else if (sceneSettingCardItem.rooms.size() == 2) {
              cardView.withBottomMessage(context.getString(R.string.scene_hvac_service_two, rooms.get(0), rooms.get(1)));
            } else if (sceneSettingCardItem.rooms.size() == 1) {
              cardView.withBottomMessage(context.getString(R.string.scene_hvac_service_single, rooms.get(0)));
            }
        }

        if (sceneSettingCardItem.isEditable) {
            cardView.withButton1(R.string.edit, R.dimen.row09);
        }

        return (T) cardView;
    }

    /**
     * Reached only for items that no builder in buildCard claimed, so the layout is chosen by
     * cardType alone.
     */
    private static <T extends CardView> T buildDefaultCards(Context context, CardItem cardItem) {
        switch (cardItem.cardType) {
            case INPUT_SIGN_IN:
                return (T) new InputCardView(context)
                        .withEmail(R.dimen.row06, true)
                        .withPassword(R.dimen.row15)
                        .withButton(R.string.sign_in, R.dimen.row15)
                        .withLink(R.string.forgot_my_password, R.dimen.row08);
            case INPUT_CREATE_ACCOUNT:
                // The policy string is parsed as HTML so its markup becomes spans, and the card is
                // then marked as having links in its message.
                final Spanned policyText = Html.fromHtml(context.getString(R.string.policy));

                return (T) new InputCardView(context)
                        .withEmail(R.dimen.row07, true)
                        .withVerifyEmail(R.dimen.row15)
                        .withPassword(R.dimen.row23)
                        .withMessage(policyText, R.dimen.row17)
                        .messageContainsLinks()
                        .withButton(R.string.next, R.dimen.row06);
            case INPUT_USER_INFO:
                return (T) new InputCardView(context)
                        .withAvatar()
                        .withFirstName(R.dimen.row24, true)
                        .withLastName(R.dimen.row33)
                        .withButton(R.string.done, R.dimen.row06);
            case INPUT_ON_BOARD_PASSWORD:
                return (T) new InputCardView(context)
                        .withTitle(R.string.connect_your_wifi, R.dimen.row06)
                        .withPassword(R.dimen.row15, true)
                        .withMessage(R.string.onboard_password_message, R.dimen.row15)
                        .withButton(R.string.connect, R.dimen.row05);
            case INPUT_ZIP_CODE:
                return (T) new InputCardView(context)
                        .withTitle(R.string.enter_home_location, R.dimen.row06)
                        .withZipCode(R.dimen.row15, true)
                        .withMessage(R.string.zip_code_entry_message, R.dimen.row15)
                        .withButton(R.string.done, R.dimen.row05);
            // These types, and any not listed, fall out of the switch to the plain CardView below.
            case PROVIDER_SETTINGS:
                break;
            case TIP_CARD:
                return (T) new TipCard(context);
            case SCHEDULE:
                break;
            case BASIC_CARD_ITEM:
                break;
            case SCENE_SERVICE:
                break;
            case ACCESS_GRANTED:
                break;
        }

        // The card returned is never null, even when it carries no content.
        return (T) new CardView(context);
    }
}
