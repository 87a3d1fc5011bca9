package com.brilavel.smartknorns.activity.healthpot.fragment;

/**
 * Settings fragment for the baby-formula-water mode "001010" (gallery position 9, settings panel
 * 8): water treatment, heating temperature 40..70 and heating time 0..8 h. Power and keep-warm
 * time are not used by this mode and go out as 255. Everything else is HealthPotSSFragment's.
 */
public class HealthPotNFYSFragment extends HealthPotSSFragment {
    private static HealthPotNFYSFragment healthPotNFYSFragment;

    public HealthPotNFYSFragment() {
        super("001010", 9, 8, 40, 70, 45, "奶粉用水模式");
    }

    public static HealthPotNFYSFragment getInstanceFragment() {
        if (healthPotNFYSFragment == null) {
            healthPotNFYSFragment = new HealthPotNFYSFragment();
        }
        return healthPotNFYSFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (healthPotNFYSFragment == this) {
            healthPotNFYSFragment = null;
        }
    }
}
