/*
 * Carries one schedule view update: a label type and a descriptor type, each taken from the int
 * constants below, with the string argument lists that go with them. The lists are stored as
 * passed and returned as the same references.
 */
package com.selrono.controlapp.services.hvac.climate;

import java.util.List;

public class ScheduleViewUpdate {


    /**
     * TYPE_NONE is the shared empty value; the descriptor constants and the label constants form
     * separate groups, and no value appears in both.
     */
    public static final int TYPE_NONE                  = 0;
    public static final int DESCRIPTOR_TYPE_2_SET_POINT_UNTIL = 1;
    public static final int DESCRIPTOR_TYPE_1_SET_POINT_UNTIL = 3;
    public static final int DESCRIPTOR_TYPE_OFF_UNTIL = 4;

    public static final int LABEL_TYPE_SET_SCHEDULE    = 5;
    public static final int LABEL_TYPE_ADD_SCHEDULE    = 6;
    public static final int LABEL_TYPE_HOLDING         = 7;
    public static final int LABEL_TYPE_SCHEDULE_NAME   = 8;

    private int labelType;
    private int descriptorType;

    private List<String> labelArgs;
    private List<String> descriptorArgs;




    public ScheduleViewUpdate(int labelType, List<String> labelStrings, int descriptionType, List<String> descriptorStrings){
        this.labelType = labelType;
        this.labelArgs = labelStrings;
        this.descriptorType = descriptionType;
        this.descriptorArgs = descriptorStrings;


    }

    public int getLabelType(){
        return this.labelType;
    }

    public int getDescriptorType(){
        return this.descriptorType;
    }

    public List<String> getLabelArgs(){
        return this.labelArgs;
    }

    public List<String> getDescriptorArgs(){
        return this.descriptorArgs;
    }

}
