/*
 * Turns one custom-screen element group into label and button models placed in fixed slots chosen
 * by the group's layout type, and carries the column span its caller computed. Slots not used by a
 * layout stay empty and their getters return null.
 */
package savant.savantmvp.model.customscreens;

import android.util.SparseArray;

import com.selrono.core.data.customscreens.CustomScreen;

import savant.savantmvp.model.sdk.HomeModel;

public class GroupModel {
    private final CustomScreen.ElementGroup group;
    private final int spanSize;
    /**
     * Keyed by the slot constants below; holds at most four models.
     */
    private final SparseArray<ElementModel> elementMap = new SparseArray<>(4);

    private static final int LABEL_INDEX   = 0,
                             BUTTON_INDEX  = 1,
                             BUTTON1_INDEX = 2,
                             BUTTON2_INDEX = 3;

    public GroupModel(CustomScreen.ElementGroup group, HomeModel homeModel, int spanSize) {
        this.group = group;
        this.spanSize = spanSize;
        init(homeModel);
    }

    /**
     * A single-button or label-and-button layout fills the button slot, while the two-button
     * layout fills only slots 2 and 3, so getButtonModel returns null there. Any other layout type
     * throws.
     */
    private void init(HomeModel homeModel) {
        switch (group.layoutType) {
            case SINGLE_LABEL:
                elementMap.put(LABEL_INDEX, new LabelModel(group.label, homeModel));
                break;
            case SINGLE_BUTTON:
                elementMap.put(BUTTON_INDEX, new ButtonModel(group.button, homeModel));
                break;
            case LABEL_AND_BUTTON:
                elementMap.put(LABEL_INDEX, new LabelModel(group.label, homeModel));
                elementMap.put(BUTTON_INDEX, new ButtonModel(group.button, homeModel));
                break;
            case LABEL_AND_TWO_BUTTONS:
                elementMap.put(LABEL_INDEX, new LabelModel(group.label, homeModel));
                elementMap.put(BUTTON1_INDEX, new ButtonModel(group.button1, homeModel));
                elementMap.put(BUTTON2_INDEX, new ButtonModel(group.button2, homeModel));
                break;
            default:
                throw new IllegalArgumentException("Unsupported layout type");
        }
    }

    public int getSpanSize() {
        return spanSize;
    }

    public CustomScreen.ElementGroup.LayoutType getType() {
        return group.layoutType;
    }

    /**
     * Each slot only ever holds the model type its getter casts to, as set in init.
     */
    public LabelModel getLabelModel() {
        return (LabelModel) elementMap.get(LABEL_INDEX);
    }

    public ButtonModel getButtonModel() {
        return (ButtonModel) elementMap.get(BUTTON_INDEX);
    }

    public ButtonModel getButton1Model() {
        return (ButtonModel) elementMap.get(BUTTON1_INDEX);
    }

    public ButtonModel getButton2Model() {
        return (ButtonModel) elementMap.get(BUTTON2_INDEX);
    }
}
