package uk.co.calreno.teamfirst.lib;

import uk.co.calreno.teamfirst.models.UserDetails;

public interface OnUserDetailsFetched {

    void onDataUpdated(UserDetails details);

}
