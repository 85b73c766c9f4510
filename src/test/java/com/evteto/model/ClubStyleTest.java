/*
 * Checks that a ClubStyle parsed from JSON maps its keys to colour roles, and that ClubDAO keeps
 * one current club at a time, chosen by network id.
 */
package com.evteto.model;

import com.evteto.provider.ClubDAO;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Club rules: colours read from the style JSON, and which stored club is the current one. */
@RunWith(RobolectricTestRunner.class)
public class ClubStyleTest {

    @Test
    public void coloursComeFromTheirKeysAndMissingOnesAreWhite() {
        // Gson's parser accepts this single-quoted JSON; TEXT_COLOR has no key here, so it falls
        // back to white.
        ClubStyle style = ClubStyle.deserializeClubStyle(JsonParser.parseString(
                "{'bg23':'#2f0071','fg23':'#000000','bg25':'#5a2fa0','image2src':'http://x/c.png'}").getAsJsonObject());
        // A six-digit colour gains full alpha, so #2f0071 becomes 0xFF2F0071.
        assertEquals(0xFF2F0071, style.parseColor(ClubStyle.StyleColor.TOOLBAR_COLOR));
        assertEquals(0xFF000000, style.parseColor(ClubStyle.StyleColor.DRAWER_ICON_COLOR));
        assertEquals(0xFF5A2FA0, style.parseColor(ClubStyle.StyleColor.PRIMARY_COLOR));
        assertEquals(0xFFFFFFFF, style.parseColor(ClubStyle.StyleColor.TEXT_COLOR));
        assertEquals("http://x/c.png", style.getImageSrc());
    }

    @Test
    public void settingACurrentClubReplacesTheOldOne() {
        ClubDAO dao = new ClubDAO();
        for (int i = 0; i < 3; i++) {
            // The three rows get networks 1380, 1381 and 1382.
            dao.insertRow(new ClubItem(i + 1, "2020-01-01", String.valueOf(1380 + i), "Club " + i, "2019-01-01"));
        }
        assertNull(dao.getCurrentClub());

        dao.setCurrentClub("1381");
        assertEquals("1381", dao.getCurrentClub().getNetwork());
        dao.setCurrentClub("1382");
        assertEquals("1382", dao.getCurrentClub().getNetwork());

        // Index 2 is the third row inserted, network 1382, which is the current club, so its new
        // style shows through getCurrentClub.
        ClubItem club = dao.getAllClubs().get(2);
        club.setStyle(new ClubStyle("1382", "#b71c1c", null, null, null, null, null));
        dao.updateClub(club);
        assertEquals("#b71c1c", dao.getCurrentClub().getStyle().getToolbarColorHex());

        // An unknown network leaves no current club at all; the earlier one, 1382, is not kept.
        dao.setCurrentClub("9999");
        assertNull(dao.getCurrentClub());
    }
}
