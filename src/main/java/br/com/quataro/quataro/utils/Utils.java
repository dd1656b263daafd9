/*
 * Static helpers that format and parse dates and money, build month lists and repetition dates
 * with Joda-Time, and filter, sum and seed Conta and Categoria data. HOJE, calHoje and DT_HOJE are
 * set once when the class loads and are shared by every method that reads "today", so those
 * methods keep returning the same day for as long as the process runs. Methods that build spinner
 * items look up Android string resources by a name taken from an enum constant. getMesesSeguintes
 * calls DateTime.now() on each run instead of using those fields.
 */
package br.com.quataro.quataro.utils;

import android.content.res.Resources;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.models.Categoria;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.MesSpinner;
import br.com.quataro.quataro.models.Meses;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.models.TipoRepeticaoSpinner;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.Weeks;

public class Utils {
	/**
	 * getMesesOrdenado loops from 0 to this value inclusive, so it yields twelve months starting
	 * with the current one.
	 */
	private static final int LIMITE_MESES = 11;
    public static final Date HOJE = new Date();
    public static final Calendar calHoje = Calendar.getInstance();
    public static final DateTime DT_HOJE = new DateTime(HOJE).withTimeAtStartOfDay();

    static {
        // Sets calHoje to the same instant as HOJE, so calHoje, HOJE and DT_HOJE all describe one
        // moment.
        calHoje.setTime(HOJE);
    }

    public static String DDMMYYYY = "dd/MM/yyyy";
    /**
     * A 12-hour pattern with an AM/PM marker.
     */
    public static String HHMM = "hh:mm a";

    /**
     * Convert um objeto Date para String com base no Locale passado.
     * @param data
     * @param locale
     * @return
     */
    public static String dateToString(Date data, Locale locale) {
        // The SHORT style uses the locale's own pattern, so field order and year length differ
        // between locales.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        return df.format(data);
    }

    /**
     * Converte um objeto Date para String utilizando o formato passado no parâmetro "formato".
     * @param data
     * @param formato
     * @return
     */
    public static String dateToString(Date data, String formato) {
        // A new SimpleDateFormat is built on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
       return sdf.format(data);
    }

    /**
     * Converte uma String em um objeto Date com base no Locale passado.
     * @param string
     * @param locale
     * @return
     */
    public static Date stringToDate(String string, Locale locale) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        Date date = null;
        try {
            // If parsing fails, the exception is dropped and the method returns null, so callers
            // must check for null.
            date = df.parse(string);
        } catch (ParseException ex) {

        }

        return date;
    }

    /**
     * Retorna as horas de uma data no formato String
     * @param date - Data com as horas a serem extraídas.
     * @return
     */
    public static String getHoras(Date date) {
        if (date == null) return null;
        DateTime dt = new DateTime(date);

        // Hour (0-23) and minute are not zero-padded, so 9:05 becomes "9:5".
        return dt.get(DateTimeFieldType.hourOfDay()) +":" + dt.get(DateTimeFieldType.minuteOfHour());
    }



    /**
     * Formatando um número String para String Monetário.
     *
     * @return
     */
    public static String formatarMonetario(String sNumero, Locale locale) {
        // Every non-digit is removed, including separators, and the digits are read as cents:
        // "12,34" becomes 1234 and is formatted as 12.34.
        String cleanString = sNumero.replaceAll("[^\\d]", "");
        String formatted = "";
        // After replaceAll the string is never null, so only empty input, such as text without
        // digits, reaches this return of "".
        if (cleanString == null || cleanString.isEmpty()) return formatted;
        double parsed = Double.parseDouble(cleanString);
        NumberFormat df = NumberFormat.getCurrencyInstance(locale);

        formatted = df.format(parsed / 100);
        return formatted;
    }

    public static String formatarMonetario(BigDecimal numero, Locale locale) {
        NumberFormat df = NumberFormat.getCurrencyInstance(locale);
        // Puts a space after each "$" in the formatted text, which separates a currency symbol
        // ending in "$" from the digits.
        return df.format(numero.doubleValue()).replace("$", "$ ");
    }

    public static BigDecimal stringToBigdecimal(String valor, Locale locale) {

        NumberFormat format = NumberFormat.getNumberInstance(locale);
        // With setParseBigDecimal the parse returns a BigDecimal instead of a Long or Double, and
        // the cast below depends on this.
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);

        }
        BigDecimal retorno = null;
        try {
            // Only digits, dots and commas are kept, and the locale decides which of them is the
            // decimal separator, so for pt-BR "R$ 1.234,56" parses as 1234.56. If parsing fails,
            // the stack trace is printed and null is returned.
            retorno = (BigDecimal) format.parse(valor.replaceAll("[^\\d.,]",""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Método auxiliar para encontrar a diferença em dias entre duas datas.
     * A diferença deve ser verificada no início do dia. Isto é, a hora da cada uma das datas deve ser zerada.
     *
     * @param data1
     * @param data2
     * @return
     */
    public static int getDiferencaDataEmDias(Date data1, Date data2) {
        DateTime dateTime1 = new DateTime(data1);
        DateTime dateTime2 = new DateTime(data2);

        // Both values are truncated to midnight, so 23:00 on one day and 01:00 on the next count
        // as 1 day. The result is negative when data2 is earlier than data1.
        return Days.daysBetween(dateTime1.withTimeAtStartOfDay(), dateTime2.withTimeAtStartOfDay()).getDays();
    }

    public static int getMesCorrente() {
        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12.
        return calHoje.get(Calendar.MONTH) + 1;
    }

    public static int getAnoCorrente() {
        return calHoje.get(Calendar.YEAR);
    }

    public static int getMes(Date data) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        // Unlike getMesCorrente, this returns the zero-based month from 0 to 11.
        return cal.get(Calendar.MONTH);
    }

    public static String getMesAno(Date data) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        // The zero-based Calendar month indexes Meses by declaration order, and "/" and the year
        // are appended to the description.
        return Meses.values()[cal.get(Calendar.MONTH)].getDescricao() + "/" + cal.get(Calendar.YEAR);
    }

    public static boolean dataVencimentoValida(Date data) {
        DateTime dtVencimento = new DateTime(data);
        // True when the due date is today or later, comparing only the day and not the time.
        return (dtVencimento.withTimeAtStartOfDay().isAfter(DT_HOJE.withTimeAtStartOfDay()) ||
                dtVencimento.withTimeAtStartOfDay().isEqual(DT_HOJE.withTimeAtStartOfDay()));
    }

    public static List<String> getMesesSeguintes(int qtdMes) {
        List<String> retorno = new ArrayList<String>();
        DateTime dtHoje = DateTime.now();

        int anoAtual = dtHoje.getYear();
        DateTime dtSeguinte = dtHoje;
        // In month 11 with qtdMes 3 the loop produces months 12, 1 and 2, and only the last two
        // get "/" plus the next year. A qtdMes of zero or less gives an empty list.
        for (int i=1;i<=qtdMes;i++) {
            dtSeguinte = dtSeguinte.plusMonths(1);
            String mes = Meses.values()[dtSeguinte.getMonthOfYear() - 1].getDescricao();

            if (anoAtual < dtSeguinte.getYear()) {
                mes = mes.concat("/").concat(String.valueOf(dtSeguinte.getYear()));
            }
            retorno.add(mes);
        }
        return retorno;
    }

    public static String getMesI18n(Integer mesOrdinal, Resources resources, String defPakage) {
        String string = null;
        try {
            Meses meses = Meses.values()[mesOrdinal];
            // The resource name is the enum constant's toString(). A null or out-of-range ordinal,
            // or a missing string, is caught and gives null.
            string = resources.getString(resources.getIdentifier(meses.toString(), "string" , defPakage));
        } catch (Exception e) {

        }

        return string;
    }

    public static Meses getEnumMes(Integer mesOrdinal) {
        Meses meses = null;
        try {
            // A null or out-of-range ordinal is caught and gives null.
            meses = Meses.values()[mesOrdinal];
        } catch (Exception e) {

        }

        return meses;
    }

    public static List<TipoRepeticaoSpinner> tipoRepeticaoToStringList(Resources resources, String defPackage) {
        List<TipoRepeticaoSpinner> list = new ArrayList<TipoRepeticaoSpinner>();
        for (TipoRepeticao tr : Arrays.asList(TipoRepeticao.values())) {
            // The resource name is the lowercased description. No exception is caught here, so a
            // missing string makes getString throw Resources.NotFoundException.
            String descricao = resources.getString(resources.getIdentifier(tr.getDescricao().toLowerCase(), "string", defPackage));
            TipoRepeticaoSpinner trs = new TipoRepeticaoSpinner();
            trs.setValor(tr);
            trs.setDescricao(descricao);
            list.add(trs);
        }
        return list;
    }

    /**
     * Método para transformar uma descrição no respectivo enumerador com base na descrição do objeto.
     * @param descricao
     * @return
     */
    public static TipoRepeticao descricaoParaEnumTipoRepeticao(String descricao) {
        TipoRepeticao[] tipoRepeticaoArray = TipoRepeticao.values();
        for (int i=0;i<tipoRepeticaoArray.length;i++) {
            // The comparison ignores case and the first match wins. The method returns null when
            // nothing matches.
            if (descricao.equalsIgnoreCase(tipoRepeticaoArray[i].getDescricao())) {
                return tipoRepeticaoArray[i];
            }
        }
        return null;
    }

    public static Date getUltimoDiaMes(int mes, int ano) {

        DateTime dt = new DateTime();
        // mes runs from 1 to 12. When the month changes, Joda clamps the current day to that
        // month's length, and withMaximumValue then moves to the last day, for example day 29 for
        // mes 2 in a leap year.
        return dt.withMonthOfYear(mes).withYear(ano).dayOfMonth().withMaximumValue().withTimeAtStartOfDay().toDate();
    }

    public static Date getPrimeiroDiaMes(int mes, int ano) {

        DateTime dt = new DateTime();
        // Same chain as getUltimoDiaMes, except the day is set to 1.
        return dt.withMonthOfYear(mes).withYear(ano).dayOfMonth().withMinimumValue().withTimeAtStartOfDay().toDate();
    }

    public static List<MesSpinner> getMesesOrdenado(Resources resources, String defPackage) {
        List<MesSpinner> mesList = new ArrayList<MesSpinner>();

        // Keys have the form yyyyMM. A TreeSet keeps them in numeric order, which is the same as
        // calendar order, and drops duplicates.
        SortedSet<Integer> auxSet = new TreeSet<Integer>();
        DateTime dt = DT_HOJE;
        for (int i = 0; i <= LIMITE_MESES;i++) {
            String mes = String.valueOf(dt.getMonthOfYear());
            // Zero-padding gives each key six digits, so month 3 becomes "03" and sorts before
            // month 10 of the same year.
            mes = (mes.length() == 1) ? "0".concat(mes) : mes;

            String ano = String.valueOf(dt.getYear());

            auxSet.add(Integer.valueOf(ano+mes));
            dt = dt.plusMonths(1);
        }
        for (Integer i : auxSet) {
            String s = String.valueOf(i);
            // The first four digits of the key are the year and the rest is the month, which
            // assumes a four-digit year.
            Integer ano = Integer.valueOf(s.substring(0, 4));

            MesSpinner mesSpinner = new MesSpinner();
            // Months in the current year get only the localized name. Months in a later year also
            // get "/" and the year.
            if (DT_HOJE.getYear() == ano) {
                mesSpinner.setMes(Meses.values()[Integer.valueOf(s.substring(4)) - 1]);
                mesSpinner.setDescricao(resources.getString(resources.getIdentifier(Meses.values()[Integer.valueOf(s.substring(4)) - 1].toString(), "string", defPackage)));
                mesList.add(mesSpinner);

            } else {
                mesSpinner.setMes(Meses.values()[Integer.valueOf(s.substring(4)) - 1]);
                mesSpinner.setDescricao((resources.getString(resources.getIdentifier(Meses.values()[Integer.valueOf(s.substring(4)) - 1].toString(), "string", defPackage)) + "/" + ano));
                mesList.add(mesSpinner);
            }
        }
        return mesList;
    }

    /**
     * Método para carregar as novas datas de repetição com base na regra estipulada e considerando as datas de início e fim passadas.
     * @param dataReferencia - Data em que acabou o repetição anterior ou a data inicial da conta
     * @param inicio - Indica a data inicial da visualização
     * @param fim - Indica a data final da visualização
     * @return
     */
    public static List<Date> getDatasFuturo(TipoRepeticao tipoRepeticao, Date dataReferencia, Date inicio, Date fim) {
        DateTime dtInicio = new DateTime(inicio).withTimeAtStartOfDay();
        DateTime dtFim = new DateTime(fim).withTimeAtStartOfDay();
        DateTime dtReferencia = new DateTime(dataReferencia).withTimeAtStartOfDay();

        List<Date> retorno = new ArrayList<Date>();
        // All three dates are compared at midnight, and a reference date after fim gives an empty
        // list.
        if (dtReferencia.isAfter(dtFim)) return retorno;

        // The range check includes both inicio and fim.
        if (dtReferencia.isEqual(dtInicio) || dtReferencia.isEqual(dtFim) || (dtReferencia.isAfter(dtInicio) && dtReferencia.isBefore(dtFim))) {
            retorno.add(dtReferencia.toDate());
        }

        if (dtReferencia.isBefore(dtFim)) {
            // Each pass moves one step forward and keeps the date if it lies in range. The loop
            // stops once a step reaches or passes fim, and a step past fim is dropped. For
            // MENSALMENTE with a reference on day 10 of month 1 and a range covering months 3 and
            // 4, only day 10 of months 3 and 4 is returned.
            do {
                switch (tipoRepeticao) {
                    case DIARIAMENTE:
                        dtReferencia = dtReferencia.plusDays(1);
                        break;
                    case SEMANALMENTE:
                        dtReferencia = dtReferencia.plus(Weeks.ONE);
                        break;
                    case QUINZENALMENTE:
                        dtReferencia = dtReferencia.plus(Weeks.TWO);
                        break;
                    case MENSALMENTE:
                        // Month steps build on the previous result, so a reference on day 31 is
                        // clamped to 30 in a 30-day month and stays on 30 for the steps after
                        // that.
                        dtReferencia = dtReferencia.plusMonths(1);
                        break;
                    case BIMESTRALMENTE:
                        dtReferencia = dtReferencia.plusMonths(2);
                        break;
                    case TRIMESTRALMENTE:
                        dtReferencia = dtReferencia.plusMonths(3);
                        break;
                    case SEMESTRALMENTE:
                        dtReferencia = dtReferencia.plusMonths(6);
                        break;
                    case ANUALMENTE:
                        dtReferencia = dtReferencia.plusYears(1);
                        break;
                    default:
                }
                if (dtReferencia.isEqual(dtInicio) || dtReferencia.isEqual(dtFim) || (dtReferencia.isAfter(dtInicio) && dtReferencia.isBefore(dtFim))) {
                    retorno.add(dtReferencia.toDate());
                }
            } while (dtReferencia.isBefore(dtFim));
        }
        return retorno;
    }

    public static List<Conta> filtrarListaContas(List<Conta> contas, String query) {
        // The match ignores case using the default locale. An empty query matches every Conta.
        query = query.toLowerCase();

        List<Conta> contaFiltradaList = new ArrayList<Conta>();
        for (Conta conta : contas) {
            final String text = conta.getDescricao().toLowerCase();
            if (text.contains(query)) {
                contaFiltradaList.add(conta);
            }
        }
        return contaFiltradaList;
    }

    public static String[] getListaCores() {

        // A new array is built on each call, so callers may change it without side effects.
        String[] corArray = new String[] {
                "#B71C1C", "#3F51B5", "#673AB7",
                "#2196F3", "#01579B", "#006064",
                "#004D40", "#388E3C", "#558B2F",
                "#827717", "#F57F17", "#E65100",
                "#4E342E", "#F4511E", "#FF9E80",
                "#E91E63", "#F06292", "#9C27B0",
                "#AA00FF"
        };


        return corArray;
    }

    public static List<Categoria> getCategoriasPadrao(Resources resources) {
        List<Categoria> retorno = new ArrayList<Categoria>();
        List<String> categorias = Arrays.asList(resources.getStringArray(R.array.categorias_padrao));
        // Sorts the resource array's list in place using natural String order, which is
        // case-sensitive.
        Collections.sort(categorias);
        int i = 0;
        for (String descricao : categorias) {
            Categoria c = new Categoria();
            c.setDescricao(descricao);

            // Colors are handed out in turn. With 19 colors the 20th category gets index 0 again,
            // and i then continues from 1.
            if (i < getListaCores().length) {
                c.setCor(getListaCores()[i]);
            } else {
                i = 0;
                c.setCor(getListaCores()[i]);
            }
            i++;

            retorno.add(c);
        }
        return retorno;
    }

    public static BigDecimal somarTotal(List<Conta> contas) {
        BigDecimal soma = BigDecimal.ZERO;
        // A null or empty list gives BigDecimal.ZERO instead of failing.
        if (contas == null || contas.isEmpty()) return soma;

        for (Conta conta : contas) {
            soma = soma.add(conta.getValor());
        }
        return soma;
    }
}
