package cah.pht.pipphotoframemaker.bean;

public class CustomPipHelperBeanPipPhoto {


    /**
     * Getter and setter both go through the public pipHelper field, which starts out null.
     */
    public CustomPipBeanPipPhoto getPipHelper() {
        return pipHelper;
    }

    public void setPipHelper(CustomPipBeanPipPhoto pipHelper) {
        this.pipHelper = pipHelper;
    }

    public CustomPipBeanPipPhoto pipHelper;

}
