/*
 * Hosts four fragments in a ViewPager with tabs and keeps each live fragment in abas so the
 * fragments can be wired to one another. Every time the pager instantiates a page, conectarAbas
 * re-links the payment and deletion listeners of the to-pay, overdue and paid tabs to the summary
 * tab, the paid tab and this activity. Callbacks from the summary adapter switch pages and pass a
 * month/year query through the activity's own intent. The options menu opens categories and
 * settings, and the floating button opens the new-bill form.
 */
package br.com.quataro.quataro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.ProximaContaAdapter;
import br.com.quataro.quataro.adapters.ResumoAdapter;
import br.com.quataro.quataro.fragments.ContasPagasFragment;
import br.com.quataro.quataro.fragments.ContasVencidasFragment;
import br.com.quataro.quataro.fragments.ProximasContasFragment;
import br.com.quataro.quataro.fragments.ResumoFragment;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.Meses;
import br.com.quataro.quataro.models.TipoResumo;
import br.com.quataro.quataro.visao.AbasApp;

/**
 * Tela principal: as quatro abas (resumo, contas a pagar, vencidas e pagas), o spinner de meses
 * na toolbar e o botão para cadastrar uma conta.
 */
public class MainActivity extends AppCompatActivity implements ResumoAdapter.IBotaoNavegacaoListener,
        ResumoAdapter.MostrarDetalhesValorListener, ProximaContaAdapter.ExclusaoContaListener {

    /**
     * Indexed by the AbasApp positions; an entry stays null until the pager instantiates that
     * page.
     */
    private final Fragment[] abas = new Fragment[4];
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final int[] titulos = {R.string.aba_inicio, R.string.aba_contas_a_pagar,
                R.string.aba_contas_vencidas, R.string.aba_contas_pagas};

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of length - 1, which is 3, keeps all four pages created at once, so no tab is
        // torn down while the others hold references to it.
        viewPager.setOffscreenPageLimit(abas.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int posicao) {
                // Any position not matched by a case falls through to default and shows the
                // summary tab.
                switch (posicao) {
                    case AbasApp.ABA_CONTAS_A_PAGAR:
                        return new ProximasContasFragment();
                    case AbasApp.ABA_CONTAS_VENCIDAS:
                        return new ContasVencidasFragment();
                    case AbasApp.ABA_CONTAS_PAGAS:
                        return new ContasPagasFragment();
                    default:
                        return new ResumoFragment();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int posicao) {
                // super.instantiateItem returns the fragment the manager already holds when one
                // exists, for example after recreation. Storing its result instead of a fresh
                // getItem keeps abas pointing at the fragment actually on screen.
                abas[posicao] = (Fragment) super.instantiateItem(container, posicao);
                // Re-wiring on each instantiation means tabs created later still get linked.
                // Earlier calls may have passed null for tabs that did not exist yet.
                conectarAbas();
                return abas[posicao];
            }

            @Override
            public int getCount() {
                return abas.length;
            }

            @Override
            public CharSequence getPageTitle(int posicao) {
                // titulos is indexed by pager position, so its order must match the AbasApp
                // constants used in getItem.
                return getString(titulos[posicao]);
            }
        });

        final View spinnerMes = findViewById(R.id.spinner_mes_menu);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int posicao) {
                // The month spinner is shown only while the to-pay tab is selected and is removed
                // from layout on every other tab.
                spinnerMes.setVisibility(posicao == AbasApp.ABA_CONTAS_A_PAGAR ? View.VISIBLE : View.GONE);
            }
        });

        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CadastrarContaActivity.class));
            }
        });
    }

    /**
     * Um pagamento ou uma exclusão numa aba atualiza o resumo e as contas pagas.
     */
    private void conectarAbas() {
        // Either cast yields null before that page exists. The setters below then receive null and
        // get the real fragment on a later call from instantiateItem.
        ResumoFragment resumo = (ResumoFragment) abas[AbasApp.ABA_HOME];
        ContasPagasFragment pagas = (ContasPagasFragment) abas[AbasApp.ABA_CONTAS_PAGAS];

        ProximasContasFragment proximas = (ProximasContasFragment) abas[AbasApp.ABA_CONTAS_A_PAGAR];
        if (proximas != null) {
            proximas.setPagamentoInformadoListeter(resumo);
            proximas.setNotificarAbaContasPagasListener(pagas);
            proximas.setExclusaoContaListener(this);
        }

        ContasVencidasFragment vencidas = (ContasVencidasFragment) abas[AbasApp.ABA_CONTAS_VENCIDAS];
        if (vencidas != null) {
            vencidas.setPagamentoInformadoListeter(resumo);
            vencidas.setNotificarAbaContasPagasListener(pagas);
            vencidas.setExclusaoContaListener(this);
        }

        if (pagas != null) {
            pagas.setExclusaoContaListener(this);
        }
    }

    @Override
    public void exclusaoSolicitada(Conta conta) {
        // A deletion is relayed to the summary and paid tabs through the same contaPaga callback a
        // payment uses. Both fragments must implement PagamentoInformadoListeter, or the cast
        // throws.
        for (int aba : new int[]{AbasApp.ABA_HOME, AbasApp.ABA_CONTAS_PAGAS}) {
            if (abas[aba] != null) {
                ((ProximasContasFragment.PagamentoInformadoListeter) abas[aba]).contaPaga(conta);
            }
        }
    }

    @Override
    public void onButtonGoToClicked(int posicao) {
        viewPager.setCurrentItem(posicao);
    }

    @Override
    public void mostrarDetalhes(TipoResumo tipoResumo, Meses mes, Integer ano) {
        // The month travels as its ordinal: ordinal 4 and year Y give "4/Y". The value is stored
        // in this activity's intent extras, so whatever reads "query" has to read it from
        // getIntent().
        getIntent().putExtra("query", mes.ordinal() + "/" + ano);
        viewPager.setCurrentItem(AbasApp.ABA_CONTAS_A_PAGAR);
        // Makes onCreateOptionsMenu run again so the menu is rebuilt after the page change.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_categorias:
                startActivity(new Intent(this, CategoriasActivity.class));
                return true;
            case R.id.action_configuracoes:
                startActivity(new Intent(this, PreferenciasActivity.class));
                return true;
            default:
                // Items this menu does not handle, such as the home button, are passed to the
                // default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
