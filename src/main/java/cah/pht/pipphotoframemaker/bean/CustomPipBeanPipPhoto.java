/*
 * Holds two public int values, frx and fry, set by the constructor and open to change afterwards.
 */
package cah.pht.pipphotoframemaker.bean;

public class CustomPipBeanPipPhoto {


    public int frx;
    public int fry;

    public CustomPipBeanPipPhoto(int frx, int fry) {
        this.frx = frx;
        this.fry = fry;
    }
}
