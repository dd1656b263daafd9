/*
 * Converts a list of Conta objects to a JSON array string for backup and reads such a string back,
 * using the same key names in both directions. parseJSON writes each field with putOpt, so a null
 * field is left out. toListOject reads a key only when it is present and leaves the field null
 * otherwise. The helpers millis, texto and data store dates as epoch milliseconds and amounts as
 * BigDecimal text, so a round trip keeps exact decimals; for example, 10.50 stays 10.50 with its
 * scale.
 */
package br.com.quataro.quataro.utils;

import android.util.Log;

import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Converte as contas em JSON (backup) e de volta. Datas em milissegundos,
 * valores BigDecimal como texto; campos sem valor ficam de fora.
 */
public final class ContaJsonSerializable {

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private ContaJsonSerializable() {
    }

    /**
     * Builds one JSONObject per account, in list order; an empty list gives the text "[]".
     */
    public static String parseJSON(List<Conta> contas) {
        JSONArray array = new JSONArray();
        try {
            for (Conta conta : contas) {
                JSONObject json = new JSONObject();
                json.putOpt("id", conta.getId());
                json.putOpt("descricao", conta.getDescricao());
                json.putOpt("categoria", conta.getCategoria());
                json.putOpt("vencimento", millis(conta.getVencimento()));
                json.putOpt("pagamento", millis(conta.getPagamento()));
                json.putOpt("valor", texto(conta.getValor()));
                json.putOpt("valorPago", texto(conta.getValorPago()));
                json.putOpt("tipo", conta.getTipo());
                json.putOpt("diasLembrete", conta.getDiasLembrete());
                // Stores the enum constant's name so that toListOject can rebuild it with
                // TipoRepeticao.valueOf.
                json.putOpt("tipoRepeticao", conta.getTipoRepeticao() == null ? null : conta.getTipoRepeticao().name());
                json.putOpt("terminoRepeticao", millis(conta.getTerminoRepeticao()));
                json.putOpt("observacao", conta.getObservacao());
                json.putOpt("dataExclusao", millis(conta.getDataExclusao()));
                json.putOpt("idContaOrigem", conta.getIdContaOrigem());
                array.put(json);
            }
        } catch (JSONException e) {
            // Rethrows any JSONException unchecked, so the caller gets either the whole string or
            // an exception, never a partial array.
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }

    /**
     * Lê as contas do JSON; null quando o texto não é um backup válido.
     */
    public static List<Conta> toListOject(String sJSON) {
        List<Conta> contas = new ArrayList<>();
        try {
            // A text that is not a JSON array, or an element that is not an object, raises
            // JSONException and ends in the null return below.
            JSONArray array = new JSONArray(sJSON);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Conta conta = new Conta();
                conta.setId(json.has("id") ? json.getLong("id") : null);
                conta.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
                conta.setCategoria(json.has("categoria") ? json.getString("categoria") : null);
                conta.setVencimento(data(json, "vencimento"));
                conta.setPagamento(data(json, "pagamento"));
                // Amounts are read as text and parsed to BigDecimal, which keeps the scale written
                // by texto; for example, "10.50" is restored as 10.50.
                conta.setValor(json.has("valor") ? new BigDecimal(json.getString("valor")) : null);
                conta.setValorPago(json.has("valorPago") ? new BigDecimal(json.getString("valorPago")) : null);
                conta.setTipo(json.has("tipo") ? json.getString("tipo") : null);
                conta.setDiasLembrete(json.has("diasLembrete") ? json.getInt("diasLembrete") : null);
                // Unlike the other fields, tipoRepeticao is set only when its key is present, so
                // the Conta's own default stays when the key is absent.
                if (json.has("tipoRepeticao")) {
                    conta.setTipoRepeticao(TipoRepeticao.valueOf(json.getString("tipoRepeticao")));
                }
                conta.setTerminoRepeticao(data(json, "terminoRepeticao"));
                conta.setObservacao(json.has("observacao") ? json.getString("observacao") : null);
                conta.setDataExclusao(data(json, "dataExclusao"));
                conta.setIdContaOrigem(json.has("idContaOrigem") ? json.getLong("idContaOrigem") : null);
                contas.add(conta);
            }
        } catch (JSONException e) {
            // Any JSONException discards everything read so far, so callers must check for a null
            // result.
            Log.e("ContaJsonSerializable", "Backup inválido", e);
            return null;
        }
        return contas;
    }

    /**
     * A null date maps to null, so putOpt drops the key; otherwise the date becomes epoch
     * milliseconds, and one second past the epoch gives 1000.
     */
    private static Long millis(Date data) {
        return data == null ? null : data.getTime();
    }

    /**
     * BigDecimal.toString keeps the scale and can use exponent notation, and the BigDecimal string
     * constructor in toListOject accepts both forms back.
     */
    private static String texto(BigDecimal valor) {
        return valor == null ? null : valor.toString();
    }

    /**
     * Reverses millis: a missing key gives null, otherwise a Date that many milliseconds after the
     * epoch.
     */
    private static Date data(JSONObject json, String campo) throws JSONException {
        return json.has(campo) ? new Date(json.getLong(campo)) : null;
    }
}
