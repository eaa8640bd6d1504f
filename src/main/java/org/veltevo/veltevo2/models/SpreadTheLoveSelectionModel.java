/*
 * Tracks friends picked from a list, up to MAX_SELECTIONS, each keyed by its list position, and
 * shows their avatars in a row of header images. addHeaders must run first, since onItemSelected,
 * setLockedSelections and getPersonPictures all walk the headers array. Locked picks come from
 * setLockedSelections and can't be toggled off. Avatars load asynchronously, one API request per
 * pick.
 */
package org.veltevo.veltevo2.models;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;

public class SpreadTheLoveSelectionModel {
    /**
     * getPerson indexes headers by position in selections, so the header array needs at least one
     * image per selection.
     */
    public static final int MAX_SELECTIONS = 3;
    private Context context;
    public List<Selection> selections;
    private CircleImage[] headers;

    public SpreadTheLoveSelectionModel(Context context) {
        this.context = context;
        selections = new ArrayList<>();
    }

    public String[] getSelections() {
        String[] arr = new String[selections.size()];
        for (int i = 0; i < selections.size(); i++) {
            arr[i] = selections.get(i).personId;
        }
        return arr;
    }

    public void addHeaders(CircleImage[] images) {
        headers = images;
        for (CircleImage img : images) {
            img.setImageResource(R.drawable.stl_emptyfriend);
        }
    }

    /**
     * Tapping a selected unlocked index removes it; otherwise the person is added while fewer than
     * three are held. With picks at 4 and 7, tapping 7 removes it, 9 adds a third, then 11 does
     * nothing. Returning right after remove keeps the loop from advancing over the changed list,
     * which would throw ConcurrentModificationException.
     */
    public void onItemSelected(int index, String personId) {
        int i=0;
        for (Selection s : selections) {
            if (s.index == index && !s.locked) {
                selections.remove(s);
                getPersonPictures();
                return;
            }
            i++;
        }
        if (selections.size() < MAX_SELECTIONS) {
            selections.add(new Selection(index, personId));
            getPersonPictures();
        }
    }

    /**
     * Replaces all selections, giving each index 0 until updateLockedSelections maps them to real
     * list positions.
     */
    public void setLockedSelections(String[] selections) {
        this.selections.clear();
        for (String sel : selections) {
            this.selections.add(new Selection(0, sel, true));
        }
        getPersonPictures();
    }

    public void updateLockedSelections(List<FriendsModel> friends) {
        for (Selection sel : selections) {
            for (int i=0; i < friends.size(); i++) {
                // Concatenating with "" turns PersonId into a string for the comparison; if
                // several friends match, the last index wins.
                if (sel.personId.equals("" + friends.get(i).PersonId)) {
                    sel.index = i;
                }
            }
        }
    }

    public void getPersonPictures() {
        for (CircleImage img : headers) {
            img.setImageResource(R.drawable.stl_emptyfriend);
        }
        for (int i=0; i < selections.size(); i++) {
            getPerson(i, selections.get(i).personId);
        }
    }

    /**
     * Before updateLockedSelections runs, locked entries all sit at index 0, so index 0 reports as
     * selected.
     */
    public boolean isSelected(int index) {
        for (Selection s : selections) {
            if (index == s.index) {
                return true;
            }
        }
        return false;
    }

    private void getPerson(final int i, final String person) {
        // Two fixed ids get a bundled icon with no network request.
        if (person.equals("facebook") || person.equals("21955048183454296")) {
            headers[i].setImageResource(R.drawable.icon_facebook);
            headers[i].refreshDrawableState();
            headers[i].invalidate();
            return;
        }
        VelteVoAPI.sharedAPI().getPerson(context, person, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Person p = mapper.readValue(response, Person.class);
                    // The reply can arrive after the selections changed, so the picture is applied
                    // only if slot i still holds the same person; otherwise a late reply would
                    // paint the wrong header.
                    if (i < selections.size() && person.equals(selections.get(i).personId)) {
                        headers[i].setImageUrl(p.getPictureUri(), R.drawable.unknown_avatar);
                    }
                } catch (IOException e) {
                    Log.d("VelteVo", e.toString());
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                Log.d("VelteVo", e.toString());
            }
        });
    }

    /**
     * True only with at least one unlocked pick: an empty list gives false, as does a list of only
     * locked entries, while one locked plus one new pick gives true.
     */
    public boolean canSpread() {
        boolean allLocked = true;
        for (Selection s : selections) {
            if (!s.locked) {
                allLocked = false;
            }
        }

        return selections.size() > 0 && !allLocked;
    }

    public class Selection {
        public int index;
        public String personId;
        public boolean locked = false;

        public Selection(int i, String id) {
            this(i, id, false);
        }

        public Selection(int i, String id, boolean locked) {
            index = i;
            personId = id;
            this.locked = locked;
        }
    }
}
