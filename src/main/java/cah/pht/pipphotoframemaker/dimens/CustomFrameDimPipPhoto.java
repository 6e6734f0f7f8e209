/*
 * Builds a fixed, ordered list of 39 CustomPipBeanPipPhoto value pairs and publishes it through
 * the static pipframelist field. The field stays null until a constructor runs. Each construction
 * replaces it with a freshly built list, so code still holding the earlier list keeps the earlier
 * one. A list position equals the Frame_ number in the comments minus one.
 */
package cah.pht.pipphotoframemaker.dimens;

import cah.pht.pipphotoframemaker.bean.CustomPipBeanPipPhoto;

import java.util.ArrayList;

/**
 * Valid indexes run from 0 to 38; get(39) or higher throws IndexOutOfBoundsException.
 */
public class CustomFrameDimPipPhoto {

    /**
     * Public and static, so every instance shares it, and any class can read it or replace it.
     */
    public static ArrayList<CustomPipBeanPipPhoto> pipframelist;

    public CustomFrameDimPipPhoto() {
        // A new list is built on each call rather than appended to, so running the constructor
        // again never duplicates entries. Entries 0 and 15 hold the same pair, 125 and 135, as
        // separate objects.
        pipframelist = new ArrayList<>();


        // Frame_1
        pipframelist.add(new CustomPipBeanPipPhoto(125, 135));

        // Frame_2
        pipframelist.add(new CustomPipBeanPipPhoto(350, 241));

        // Frame_3
        pipframelist.add(new CustomPipBeanPipPhoto(157, 284));

        // Frame_4
        pipframelist.add(new CustomPipBeanPipPhoto(196, 317));

        // Frame_5
        pipframelist.add(new CustomPipBeanPipPhoto(56, 19));

        // Frame_6
        pipframelist.add(new CustomPipBeanPipPhoto(152, 294));

        // Frame_7
        pipframelist.add(new CustomPipBeanPipPhoto(161, 202));

        // Frame_8
        pipframelist.add(new CustomPipBeanPipPhoto(117, 91));

        // Frame_9
        pipframelist.add(new CustomPipBeanPipPhoto(142, 59));

        // Frame_10
        pipframelist.add(new CustomPipBeanPipPhoto(139, 334));

        // Frame_11
        pipframelist.add(new CustomPipBeanPipPhoto(265, 333));

        // Frame_12
        pipframelist.add(new CustomPipBeanPipPhoto(26, 152));

        // Frame_13
        pipframelist.add(new CustomPipBeanPipPhoto(33, 166));

        // Frame_14
        pipframelist.add(new CustomPipBeanPipPhoto(187, 151));

        // Frame_15
        pipframelist.add(new CustomPipBeanPipPhoto(75, 50));

        // Frame_16
        pipframelist.add(new CustomPipBeanPipPhoto(125, 135));

        // Frame_17
        pipframelist.add(new CustomPipBeanPipPhoto(325, 58));

        // Frame_18
        pipframelist.add(new CustomPipBeanPipPhoto(101, 14));

        // Frame_19
        pipframelist.add(new CustomPipBeanPipPhoto(225, 246));

        // Frame_20
        pipframelist.add(new CustomPipBeanPipPhoto(203, 43));

        // Frame_21
        pipframelist.add(new CustomPipBeanPipPhoto(180, 265));

        // Frame_22
        pipframelist.add(new CustomPipBeanPipPhoto(23, 51));

        // Frame_23
        pipframelist.add(new CustomPipBeanPipPhoto(67, 65));

        // Frame_24
        pipframelist.add(new CustomPipBeanPipPhoto(393, 71));

        // Frame_25
        pipframelist.add(new CustomPipBeanPipPhoto(44, 48));

        // Frame_26
        pipframelist.add(new CustomPipBeanPipPhoto(54, 82));

        // Frame_27
        pipframelist.add(new CustomPipBeanPipPhoto(115, 121));

        // Frame_28
        pipframelist.add(new CustomPipBeanPipPhoto(255, 255));

        // Frame_29
        pipframelist.add(new CustomPipBeanPipPhoto(32, 149));

        // Frame_30
        pipframelist.add(new CustomPipBeanPipPhoto(68, 31));

        // Frame_31
        pipframelist.add(new CustomPipBeanPipPhoto(86, 63));

        // Frame_32
        pipframelist.add(new CustomPipBeanPipPhoto(30, 214));

        // Frame_33
        pipframelist.add(new CustomPipBeanPipPhoto(53, 163));

        // Frame_34
        pipframelist.add(new CustomPipBeanPipPhoto(280, 43));

        // Frame_35
        pipframelist.add(new CustomPipBeanPipPhoto(365, 339));

        // Frame_36
        pipframelist.add(new CustomPipBeanPipPhoto(211, 155));

        // Frame_37
        pipframelist.add(new CustomPipBeanPipPhoto(242, 211));

        // Frame_38
        pipframelist.add(new CustomPipBeanPipPhoto(104, 249));

        // Frame_39
        pipframelist.add(new CustomPipBeanPipPhoto(79, 70));


    }


}
