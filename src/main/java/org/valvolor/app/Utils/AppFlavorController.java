/*
 * Holds build-wide settings behind one lazily created instance: a fixed flavor, which both flavor
 * checks derive from, plus a fixed version string and production flag.
 */
package org.valvolor.app.Utils;

public class AppFlavorController {
    private static AppFlavorController instance;

    public static AppFlavorController getInstance(){
        if(instance==null){
            instance=new AppFlavorController();
        }
        return instance;
    }

    /**
     * Returns a constant, so isPartnerApp is always true and isCitygoerApp always false.
     */
    public AppFlavor getFlavorType(){
        return AppFlavor.PARTNER;
    }

    public boolean isCitygoerApp(){
        return getFlavorType()==AppFlavor.CITYGOER;
    }
    public boolean isPartnerApp(){
        return getFlavorType()==AppFlavor.PARTNER;
    }

    public String getAppVersion(){
        return "6.0.8";
    }

    public boolean isProductionApp(){
        return true;
    }

    public enum AppFlavor{
       CITYGOER,PARTNER
    }
}
