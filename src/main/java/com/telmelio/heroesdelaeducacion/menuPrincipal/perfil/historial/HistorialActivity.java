/*
 * Hosts the history screen: a ViewPager holding one savings page, AhorroFragment, and a back
 * control that closes the activity. onCreate binds the views, styles the tab strip and the title
 * font, and then builds the pager adapter. The tab strip is hidden, so the single page is the
 * visible content. The tab title can only be set after setupWithViewPager, because that call
 * builds the tabs from the adapter.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.historial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ViewPagerAdapter;

public class HistorialActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private TextView tVMsjHistorial;
    private LinearLayout linLayVolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tVMsjHistorial = findViewById(R.id.tVMsjHistorial);
        linLayVolver = findViewById(R.id.linLayVolver);

        linLayVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns to whichever screen opened the history.
                finish();
            }
        });

        // The tab strip is hidden because there is only one page; it is still styled, so making it
        // visible shows the intended colors.
        tabLayout.setVisibility(View.GONE);

        setupTabLayoutColor();

        setupFonts();
        setupViewPagerAdapter();
    }

    public void setupViewPagerAdapter(){
        // Creamos los fragments
        AhorroFragment ahorroFragment = new AhorroFragment();

        // Creamos el adapter
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Añadimos los fragments
        viewPagerAdapter.addFragment(ahorroFragment);

        // Asociamos el adapter
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the title below must be set
        // after it; getTabAt(0) relies on the one fragment added above.
        tabLayout.setupWithViewPager(viewPager);

        // Añadimos los títulos
        tabLayout.getTabAt(0).setText("Ahorro");
    }

    public void setupFonts(){
        // The font is loaded from the app's assets each time this runs.
        Typeface tfNunitoSansBlack = Typeface.createFromAsset(getAssets(), "fonts/nunito_sans_black.ttf");
        tVMsjHistorial.setTypeface(tfNunitoSansBlack);
    }

    public void setupTabLayoutColor(){
        // The first color is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorNegro),getResources().getColor(R.color.colorBlanco));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorVerde));
        // Converts 3 dp to pixels, and the cast truncates: density 2.0 gives 6 px, and density 1.5
        // gives 4.5, which becomes 4 px.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
    }
}
