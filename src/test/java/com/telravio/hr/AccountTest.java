package com.telravio.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Repository.Repo;

import android.widget.TextView;

import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void logsInWithTheRightPassword() {
        IndexActivity index = login("marko", "lozinka6");
        assertEquals("16", new Repo().getSharedPreferences(index, "cid"));
        IndexActivity.logoutUser(index);
    }
}
