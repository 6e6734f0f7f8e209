package cah.pht.pipphotoframemaker.bean;

public class CustomPipHelperBeanPipPhoto {


    /**
     * Getter and setter both go through the public PipHelper field, which starts out null.
     */
    public CustomPipBeanPipPhoto getMagazineModel() {
        return PipHelper;
    }

    public void setMAgazineodel(CustomPipBeanPipPhoto magazineModel) {
        this.PipHelper = magazineModel;
    }

    public CustomPipBeanPipPhoto PipHelper;

}
