/*
 * An ActionBarDrawerToggle that, each time the drawer finishes opening, has MainActivity run
 * initProfile on the header view it was given. The header is therefore refreshed on every open
 * rather than once at setup.
 */
package app.core.main;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welmenex.irib.MainActivity;

/** A drawer toggle that refreshes the drawer header when the drawer opens. */
public class DrawerToggle extends ActionBarDrawerToggle {

    private final MainActivity main;
    private final View header;

    public DrawerToggle(Activity activity, MainActivity main, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openRes, int closeRes, View header) {
        // The base class wires the toolbar's toggle icon to the drawer and uses the two string ids
        // as its open and close descriptions.
        super(activity, drawerLayout, toolbar, openRes, closeRes);
        this.main = main;
        this.header = header;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The base handling runs first, so the toggle's own open state is set before the header is
        // refreshed.
        super.onDrawerOpened(drawerView);
        main.initProfile(header);
    }
}
