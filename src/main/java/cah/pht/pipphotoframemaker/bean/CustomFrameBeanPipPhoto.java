/*
 * Pairs a String flpthPp with a Boolean isavPp; both are public, set by the constructor and open
 * to reassignment.
 */
package cah.pht.pipphotoframemaker.bean;

public class CustomFrameBeanPipPhoto {


    public String flpthPp;
    public Boolean isavPp;

    public CustomFrameBeanPipPhoto(String flpthPp, Boolean isavPp) {
        this.flpthPp = flpthPp;
        this.isavPp = isavPp;
    }
}
