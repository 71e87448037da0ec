/*
 * Converts a profile response into the scale library's V2 profile data, with fixed values in the
 * first four arguments, then the profile's height cut to a whole number (175.8 becomes 175), its
 * age and its V2 gender code.
 */
package fr.sybenex.bewellconnect.myscale.data.holders;

import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;

public class ProfileConverter {

    private ProfileConverter() {
        //private constructor to avoid instantiation
    }

    public static final ScaleV2ProfileData convert(ProfileListResponse profile) {
        return new ScaleV2ProfileData(null,
                0L, 1,
                true,
                (int)profile.getFloatHeight(), profile.getAge().intValue(), profile.getGenderEnum().toIntForScaleV2());

    }



}
