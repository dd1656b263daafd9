/*
 * Groups a list of Conta objects into a map keyed by the month-year string that Utils.getMesAno
 * derives from each due date. The grouping runs once in the constructor, so
 * getContasAgrupadasPorMes reflects the list as it stood then.
 */
package br.com.quataro.quataro.helpers;

import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContaHelper {

    private Map<String, List<Conta>> contasAgrupadasPorMes;

    private List<Conta> contaList;

    public ContaHelper(List<Conta> contaList) {
        this.contaList = contaList;
        agruparContasPorMesAnoVencimento();
    }

    private void agruparContasPorMesAnoVencimento() {

        contasAgrupadasPorMes = new HashMap<>();

        for (Conta c : contaList) {
            // The first conta of a month creates that month's list, and each list keeps the input
            // order.
            if (!contasAgrupadasPorMes.containsKey(Utils.getMesAno(c.getVencimento()))) { //Se o mes ainda nao existir no map
                contasAgrupadasPorMes.put(Utils.getMesAno(c.getVencimento()), new ArrayList<Conta>());
                contasAgrupadasPorMes.get(Utils.getMesAno(c.getVencimento())).add(c);
            } else {
                contasAgrupadasPorMes.get(Utils.getMesAno(c.getVencimento())).add(c);
            }
        }
    }

    public Map<String, List<Conta>> getContasAgrupadasPorMes() {
        return contasAgrupadasPorMes;
    }
}
