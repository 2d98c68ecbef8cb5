/*
 * Receives the outcome of creating or validating a group: success, a conflict, not found,
 * forbidden, or a general failure of either.
 */
package com.galvovel.izurvive.network;

import com.galvovel.izurvive.model.Group;

public interface RequestManagerGroupCallback {
    void onGroupConflict(Group group);
    void onGroupCreated(Group group);
    void onGroupNotFound(Group group);
    void onGroupForbidden(Group group);
    void onGroupValid(Group group);
    void onGroupValidationFailed(Group group);
    void onGroupCreationFailed(Group group);
}
