/*
 * Library stand-in: the admin orgs a user holds: all orgs, or the listed ones.
 */
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResult {

    private boolean hasAllOrgPerm;

    private List<Long> hasPermOrgs;

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public void setHasPermOrgs(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }
}
