/*
 * Profile storage built on EntityDao. It keeps a list of profiles, a current profile tracked by
 * id, per-profile modules and disease categories. Profiles can be saved one at a time, saved as an
 * array or replaced wholesale, and the current selection can be set, read or cleared.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseCategoryItem;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import java.util.List;

public interface ProfileDao extends EntityDao<ProfileListResponse> {
    ProfileListResponse[] getProfiles();
    void clearCache();
    ProfileListResponse getCurrent();
    String getCurrentId();
    void setCurrentId(String id);

    /**
     * Redeclares EntityDao.save with the same signature, so it adds no new method.
     */
    void save(ProfileListResponse profile);
    void saveProfileObject(Object profile);
    void saveModule(Module module);
    void saveProfiles(ProfileListResponse[] profiles);
    void saveCategories(List<DiseaseCategoryItem> categories);

    boolean hasModule(Module module);
    void replaceProfiles(ProfileListResponse[] profiles);
    void setActive(ProfileListResponse item);
    List<DiseaseCategoryItem> getCategories();

    void clearCurrent();
}
