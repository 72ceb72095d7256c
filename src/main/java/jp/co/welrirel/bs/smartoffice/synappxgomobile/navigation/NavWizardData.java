/*
 * Holds a wizard's total step count, current step and exclusion map. NavData stores this object as
 * JSON with Gson, so the field names form the stored format.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation;

import java.util.HashMap;
import java.util.Map;

public class NavWizardData {
    int totalSteps;
    int currentStep;
    Map<Integer, Integer> exclusions = new HashMap<>();

    public NavWizardData(int totalSteps, int currentStep, Map<Integer, Integer> exclusions){
        this.totalSteps = totalSteps;
        this.currentStep = currentStep;
        // A null argument keeps the empty HashMap default instead of storing null. A non-null map
        // is kept by reference, so the caller's later changes to it also appear here.
        if (exclusions != null) {
            this.exclusions = exclusions;
        }
    }

    public Map<Integer, Integer> getExclusions(){
        return exclusions;
    }

    public void setExclusions(Map<Integer, Integer> exclusions){
        if (exclusions != null) {
            this.exclusions = exclusions;
        }
    }

    public int getTotalSteps() {
        return totalSteps;
    }
    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public int getCurrentStep() {
        return currentStep;
    }
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }
}
