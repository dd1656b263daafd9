/*
 * Stores bills (contas) and categories in a local SQLite database and answers the app's due,
 * overdue and paid queries. Every read and write goes through one shared helper. Rows are turned
 * into ContentValues on write and rebuilt into Conta or Categoria objects by the two cursor
 * readers. Dates are kept as epoch milliseconds and amounts as decimal text. A recurring bill is
 * one template row whose occurrences are computed in memory as clones with no id and the
 * template's id as origin; only paid or excluded occurrences are written back as their own rows,
 * and the projections then skip those days.
 */
package br.com.quataro.quataro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.quataro.quataro.models.Categoria;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Owns the schema and all SQL. listarContas is the single query builder that the higher-level
 * search and total methods drive through the flags and dates of a Filtro.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Tag for the logged SQL and for errors caught while reading cursors.
     */
    private static final String LOG = "DatabaseHelper";
    // Database Version
    private static final int DATABASE_VERSION = 32;
    // Database Name
    private static final String DATABASE_NAME = "contasDB";
    // Table Names
    private static final String TABELA_CATEGORIA = "categoria";
    /**
     * Holds one-off bills, recurring templates and the saved occurrences of templates in one
     * table, told apart by tipo_repeticao and id_conta_origem.
     */
    private static final String TABELA_CONTAS = "contas";
    // column names
    private static final String COLUNA_ID = "id";
    /**
     * Epoch milliseconds of the due day, written at the start of that day by popularValores and
     * compared against millisecond literals in listarContas.
     */
    private static final String COLUNA_VENCIMENTO = "vencimento";
    /**
     * Epoch milliseconds of the payment; a NULL value is what the queries treat as unpaid.
     */
    private static final String COLUNA_PAGAMENTO = "pagamento";
    /**
     * Written as BigDecimal text and read back through getDouble.
     */
    private static final String COLUNA_VALOR = "valor";
    private static final String COLUNA_VALOR_PAGO = "valor_pago";
    private static final String COLUNA_TIPO = "tipo";
    private static final String COLUNA_DIAS_LEMBRETE = "dias_lembrete";
    private static final String COLUNA_TERMINO_REPETICAO = "termino_repeticao";
    private static final String COLUNA_TIPO_REPETICAO = "tipo_repeticao";
    private static final String COLUNA_OBSERVACAO = "observação";
    /**
     * A non-null value marks the row as excluded; listarContas hides such rows except for the
     * excluded-occurrence search.
     */
    private static final String COLUNA_DATA_EXCLUSAO = "data_exclusao";
    /**
     * Id of the recurring template that a saved occurrence belongs to; NULL for one-off bills and
     * for templates.
     */
    private static final String COLUNA_ID_CONTA_ORIGEM = "id_conta_origem";
    private static final String COLUNA_DESCRICAO = "descricao";
    private static final String COLUNA_CATEGORIA = "categoria";
    private static final String COLUNA_COR = "cor";
    // Table Create Statements
    private static final String CREATE_TABLE_CONTAS = "CREATE TABLE IF NOT EXISTS "
            + TABELA_CONTAS + "(" + COLUNA_ID + " INTEGER PRIMARY KEY,"
            + COLUNA_DESCRICAO + " TEXT," + COLUNA_CATEGORIA + " TEXT,"
            + COLUNA_VENCIMENTO + " TEXT," + COLUNA_PAGAMENTO + " TEXT,"
            + COLUNA_VALOR + " TEXT," + COLUNA_VALOR_PAGO + " TEXT,"
            + COLUNA_TIPO + " TEXT," + COLUNA_DIAS_LEMBRETE + " INTEGER,"
            + COLUNA_TIPO_REPETICAO + " TEXT," + COLUNA_TERMINO_REPETICAO + " TEXT,"
            + COLUNA_OBSERVACAO + " TEXT," + COLUNA_DATA_EXCLUSAO + " TEXT,"
            + COLUNA_ID_CONTA_ORIGEM + " INTEGER"
            + ")";
    /**
     * The id is declared INTEGER PRIMARY KEY, so an insert without it gets a new row id.
     */
    private static final String CREATE_TABLE_CATEGORIA = "CREATE TABLE IF NOT EXISTS "
            + TABELA_CATEGORIA + "(" + COLUNA_ID + " INTEGER PRIMARY KEY,"
            + COLUNA_DESCRICAO + " TEXT," + COLUNA_COR + " TEXT"
            + ")";
    /**
     * Single shared helper, created lazily by getInstance.
     */
    private static DatabaseHelper sInstance;

    /**
     * Synchronized so that two threads making the first call cannot build two helpers over the
     * same file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    // constructor
    private DatabaseHelper(Context context) {
        // When this version is higher than the one stored with the database file, SQLiteOpenHelper
        // calls onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database has no schema yet. Both statements use IF NOT EXISTS, so onUpgrade
     * can run them again without error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_CONTAS);
        db.execSQL(CREATE_TABLE_CATEGORIA);
    }

    /**
     * Since the create statements are IF NOT EXISTS, an upgrade only adds missing tables; an
     * existing table keeps its columns and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade keep the stored tables: create only the missing ones
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The id field of the given
     * Conta is neither written nor set from the result.
     */
    public long salvarConta(Conta conta) {
        SQLiteDatabase db = this.getWritableDatabase();

        // popularValores never puts the id column, so SQLite assigns the next row id.
        ContentValues values = popularValores(conta);

        // insert row
        long id = db.insert(TABELA_CONTAS, null, values);

        return id;
    }

    /**
     * Same insert path for a category; returns the new row id or -1.
     */
    public long salvarCategoria(Categoria categoria) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = popularValores(categoria);

        // insert row
        long id = db.insert(TABELA_CATEGORIA, null, values);

        return id;
    }

    /**
     * Deletes every bill row whose id is not 0; the category table is untouched.
     */
    public void limparBanco() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABELA_CONTAS, COLUNA_ID + " != ?", new String[]{String.valueOf(0)});
    }

    /**
     * Builds the column values used for both insert and update. Optional dates and valorPago are
     * put only when present, so on an update a skipped column keeps its stored value instead of
     * becoming NULL. getValor and getTipoRepeticao are dereferenced without a check, so both must
     * be set.
     */
    private ContentValues popularValores(Conta conta) {
        ContentValues values = new ContentValues();
        values.put(COLUNA_DESCRICAO, conta.getDescricao());
        values.put(COLUNA_CATEGORIA, conta.getCategoria());
        // Example: a due date at 10:30 on some day is stored as that day's midnight in the default
        // time zone, so the day comparisons in the filters and projections line up.
        Date dtTemp = new DateTime(conta.getVencimento()).withTimeAtStartOfDay().toDate();
        values.put(COLUNA_VENCIMENTO, dtTemp.getTime());
        if (conta.getPagamento() != null) {
            values.put(COLUNA_PAGAMENTO, conta.getPagamento().getTime());
        }
        values.put(COLUNA_VALOR, conta.getValor().toString());
        if (conta.getValorPago() != null) {
            values.put(COLUNA_VALOR_PAGO, conta.getValorPago().toString());
        }
        values.put(COLUNA_TIPO, conta.getTipo());
        values.put(COLUNA_DIAS_LEMBRETE, conta.getDiasLembrete());
        values.put(COLUNA_TIPO_REPETICAO, conta.getTipoRepeticao().toString());
        if (conta.getTerminoRepeticao() != null) {
            values.put(COLUNA_TERMINO_REPETICAO, conta.getTerminoRepeticao().getTime());
        }
        if (conta.getDataExclusao() != null) {
            values.put(COLUNA_DATA_EXCLUSAO, conta.getDataExclusao().getTime());
        }
        values.put(COLUNA_OBSERVACAO, conta.getObservacao());
        values.put(COLUNA_ID_CONTA_ORIGEM, conta.getIdContaOrigem());

        return values;
    }

    /**
     * Only description and colour are stored; the categoriaPadrao flag is not persisted.
     */
    private ContentValues popularValores(Categoria categoria) {
        ContentValues values = new ContentValues();
        values.put(COLUNA_DESCRICAO, categoria.getDescricao());
        values.put(COLUNA_COR, categoria.getCor());

        return values;
    }

    /**
     * Overwrites the row with the bill's id and returns the number of rows changed, 0 when no row
     * has that id, not an id.
     */
    public int atualizarConta(Conta conta) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = popularValores(conta);

        // updating row
        int id = db.update(TABELA_CONTAS, values, COLUNA_ID + " = ?",
                new String[]{String.valueOf(conta.getId())});

        return id;
    }

    /**
     * Hard delete by id; this does not set data_exclusao.
     */
    public void excluirConta(Conta conta) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABELA_CONTAS, COLUNA_ID + " = ?",
                new String[]{String.valueOf(conta.getId())});
    }

    /**
     * Hard delete by id; bills keep their category text, since the contas table stores it as text
     * and not as a key.
     */
    public void excluirCategoria(Categoria categoria) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABELA_CATEGORIA, COLUNA_ID + " = ?",
                new String[]{String.valueOf(categoria.getId())});
    }

    /**
     * Closes the shared connection; a later getReadableDatabase or getWritableDatabase call opens
     * it again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Builds one SELECT from the filter's flags. Each set flag appends AND clauses, so combined
     * flags narrow the result together. A null filter lists every non-excluded row. A non-null one
     * always requires a due date and, unless excluded occurrences are requested, a NULL
     * data_exclusao. Rows come back ordered by due date.
     */
    public List<Conta> listarContas(Filtro filtro) {
        List<Conta> listContas = new ArrayList<>();

        StringBuilder selectQuery = new StringBuilder();

        // No filter: all non-excluded rows, templates and saved occurrences alike.
        if (filtro == null) {
            selectQuery.append("SELECT  * FROM " + TABELA_CONTAS + " WHERE "
                    + COLUNA_DATA_EXCLUSAO + " IS NULL"
                    + " ORDER BY " + COLUNA_VENCIMENTO + " ASC");
        } else {
            selectQuery.append("SELECT  * FROM " + TABELA_CONTAS + " contas ");
            selectQuery.append(" WHERE " + COLUNA_VENCIMENTO + " is not null ");

            // Templates still running: recurring, not an occurrence themselves, and with no end
            // date or one on or after today.
            if (filtro.isBuscarContasRecorrentesAVencer()) {
                selectQuery.append(" AND " + COLUNA_TIPO_REPETICAO + " <> '"
                        + TipoRepeticao.NUNCA.toString() + "'");
                selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " IS NULL ");
                selectQuery.append(" AND (" + COLUNA_TERMINO_REPETICAO + " IS NULL OR ");
                selectQuery.append(COLUNA_TERMINO_REPETICAO + " >= " + Utils.DT_HOJE.toDate().getTime() + ") ");
            }

            // Templates for the overdue projection: any recurring template, with no end-date check
            // here or in getContasRecorrentesVencidas.
            if (filtro.isBuscarContasRecorrentesVencidas()) {
                selectQuery.append(" AND " + COLUNA_TIPO_REPETICAO + " <> '"
                        + TipoRepeticao.NUNCA.toString() + "'");
                selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " IS NULL ");
            }

            // Saved paid occurrences, optionally limited to one template through idContaOrigem;
            // removerContasRecorrentesPagas uses these to find days already settled.
            if (filtro.isBuscarContasRecorrentesPagas()) {
                selectQuery.append(" AND " + COLUNA_TIPO_REPETICAO + " <> '"
                        + TipoRepeticao.NUNCA.toString() + "'");
                selectQuery.append(" AND (" + COLUNA_TERMINO_REPETICAO + " IS NULL OR ");
                selectQuery.append(COLUNA_TERMINO_REPETICAO + " >= " + Utils.DT_HOJE.toDate().getTime() + ") ");
                selectQuery.append(" AND " + COLUNA_PAGAMENTO + " IS NOT NULL");
                selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " IS NOT NULL");
                if (filtro.getIdContaOrigem() != null) {
                    selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " = " + filtro.getIdContaOrigem());
                }
            }

            // Excluded rows are hidden for every search except the excluded-occurrence one, which
            // needs exactly those rows.
            if (!filtro.isBuscarContasRecorrentesExcluidas()) {
                selectQuery.append(" AND " + COLUNA_DATA_EXCLUSAO + " IS NULL ");
            }

            // Saved excluded occurrences of a template. The data_exclusao IS NOT NULL clause here
            // does not clash with the one above, because that clause is skipped when this flag is
            // set.
            if (filtro.isBuscarContasRecorrentesExcluidas()) {
                selectQuery.append(" AND " + COLUNA_TIPO_REPETICAO + " <> '"
                        + TipoRepeticao.NUNCA.toString() + "'");
                selectQuery.append(" AND (" + COLUNA_TERMINO_REPETICAO + " IS NULL OR ");
                selectQuery.append(COLUNA_TERMINO_REPETICAO + " >= " + Utils.DT_HOJE.toDate().getTime() + ") ");
                selectQuery.append(" AND " + COLUNA_DATA_EXCLUSAO + " IS NOT NULL");
                selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " IS NOT NULL");
                if (filtro.getIdContaOrigem() != null) {
                    selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " = " + filtro.getIdContaOrigem());
                }
            }

            // One-off unpaid bills due from today on, narrowed by the filter's range on the due
            // date.
            if (filtro.isBuscarContasAVencer()) {
                selectQuery.append(" AND " + COLUNA_TIPO_REPETICAO + " = '"
                        + TipoRepeticao.NUNCA.toString() + "'");
                selectQuery.append(" AND " + COLUNA_VENCIMENTO + " >= " + Utils.DT_HOJE.toDate().getTime());
                selectQuery.append(" AND " + COLUNA_PAGAMENTO + " IS NULL ");
                selectQuery.append(" AND " + COLUNA_ID_CONTA_ORIGEM + " IS NULL ");
                if (filtro.getDataInicial() != null) {
                    selectQuery.append(" AND " + COLUNA_VENCIMENTO + " >= " + filtro.getDataInicial().getTime());
                }

                if (filtro.getDataFinal() != null) {
                    selectQuery.append(" AND " + COLUNA_VENCIMENTO + " <= " + filtro.getDataFinal().getTime());
                }
            }
            // One-off unpaid bills due before today, narrowed by the range on the due date. Unlike
            // the due search above, this one has no id_conta_origem clause.
            if (filtro.isBuscarContasVencidas()) {
                selectQuery.append(" AND " + COLUNA_TIPO_REPETICAO + " = '"
                        + TipoRepeticao.NUNCA.toString() + "'");
                selectQuery.append(" AND " + COLUNA_VENCIMENTO + " < " + Utils.DT_HOJE.toDate().getTime());
                selectQuery.append(" AND " + COLUNA_PAGAMENTO + " IS NULL ");
                if (filtro.getDataInicial() != null) {
                    selectQuery.append(" AND " + COLUNA_VENCIMENTO + " >= " + filtro.getDataInicial().getTime());
                }

                if (filtro.getDataFinal() != null) {
                    selectQuery.append(" AND " + COLUNA_VENCIMENTO + " <= " + filtro.getDataFinal().getTime());
                }
            }



            // Paid bills of any repetition type, with the date range applied to the payment date
            // instead of the due date.
            if (filtro.isBuscarContasPagas()) {
                selectQuery.append(" AND " + COLUNA_PAGAMENTO + " IS NOT NULL ");
                selectQuery.append(" AND " + COLUNA_DATA_EXCLUSAO + " IS NULL ");
                if (filtro.getDataInicial() != null) {
                    selectQuery.append(" AND " + COLUNA_PAGAMENTO + " >= " + filtro.getDataInicial().getTime());
                }

                if (filtro.getDataFinal() != null) {
                    selectQuery.append(" AND " + COLUNA_PAGAMENTO + " <= " + filtro.getDataFinal().getTime());
                }
            }

            selectQuery.append(" ORDER BY " + COLUNA_VENCIMENTO + " ASC");
        }

        // Logs the full SQL at error level on every call.
        Log.e(LOG, selectQuery.toString());

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery.toString(), null);

        // extrairValorCursor closes c itself.
        listContas.addAll(extrairValorCursor(c));

        return listContas;
    }

    /**
     * All non-excluded rows with no ORDER BY, so the order is whatever SQLite returns.
     */
    public List<Conta> listarTodasContas() {
        List<Conta> listContas = new ArrayList<>();

        StringBuilder selectQuery = new StringBuilder();

        selectQuery.append("SELECT  * FROM " + TABELA_CONTAS);
        selectQuery.append(" WHERE " + COLUNA_DATA_EXCLUSAO + " IS NULL");

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery.toString(), null);

        listContas.addAll(extrairValorCursor(c));

        return listContas;
    }

    /**
     * All categories ordered by description.
     */
    public List<Categoria> listarCategorias() {
        StringBuilder selectQuery = new StringBuilder();

        selectQuery.append("SELECT  * FROM " + TABELA_CATEGORIA);
        selectQuery.append(" ORDER BY " + COLUNA_DESCRICAO + " ASC ");

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery.toString(), null);

        List<Categoria> categorias = extrairValoresCategoria(c);

        return categorias;
    }

    /**
     * Returns the matching bill or null. A null id makes the clause "id = null", which matches no
     * row in SQL, so the result is null.
     */
    public Conta buscarContaPorId(Long id) {
        String s = " WHERE " + COLUNA_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM " + TABELA_CONTAS + s, null);

        List<Conta> contas = extrairValorCursor(c);

        return contas != null && !contas.isEmpty() ? contas.get(0) : null;
    }

    /**
     * Rows read here are always flagged as non-default categories. On any exception the rows read
     * so far are returned, and the cursor is always closed.
     */
    private List<Categoria> extrairValoresCategoria(Cursor c) {
        List<Categoria> retorno = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
                    Categoria categoria = new Categoria();
                    categoria.setCategoriaPadrao(false);

                    categoria.setId(c.getLong(c.getColumnIndex(COLUNA_ID)));
                    categoria.setDescricao(c.getString(c.getColumnIndex(COLUNA_DESCRICAO)));
                    categoria.setCor(c.getString(c.getColumnIndex(COLUNA_COR)));

                    retorno.add(categoria);
                }
                while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(LOG, ex.toString());
            ex.printStackTrace();
        } finally {
            c.close();
        }

        return retorno;
    }

    /**
     * Rebuilds Conta objects row by row. An exception on any row, such as an unknown
     * tipo_repeticao name or a NULL due date, ends the loop: it is logged and the rows read before
     * it are returned. The finally block closes the cursor for every caller.
     */
    private List<Conta> extrairValorCursor(Cursor c) {
        List<Conta> retorno = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
                    Conta conta = new Conta();
                    conta.setId(c.getLong(c.getColumnIndex(COLUNA_ID)));
                    conta.setDescricao(c.getString(c.getColumnIndex(COLUNA_DESCRICAO)));
                    conta.setCategoria(c.getString(c.getColumnIndex(COLUNA_CATEGORIA)));
                    conta.setDiasLembrete(c.getInt(c.getColumnIndex(COLUNA_DIAS_LEMBRETE)));
                    conta.setObservacao(c.getString(c.getColumnIndex(COLUNA_OBSERVACAO)));

                    // pagamento is only checked for null, while the next three columns also skip
                    // empty strings.
                    String pagamento = c.getString(c.getColumnIndex(COLUNA_PAGAMENTO));
                    if (pagamento != null) {
                        conta.setPagamento(new Date(Long.valueOf(pagamento)));
                    }

                    String sTerminoRepeticao = c.getString(c.getColumnIndex(COLUNA_TERMINO_REPETICAO));
                    if (sTerminoRepeticao != null && !sTerminoRepeticao.isEmpty()) {
                        conta.setTerminoRepeticao(new Date(Long.valueOf(sTerminoRepeticao)));
                    }
                    String sDataExclusao = c.getString(c.getColumnIndex(COLUNA_DATA_EXCLUSAO));
                    if (sDataExclusao != null && !sDataExclusao.isEmpty()) {
                        conta.setDataExclusao(new Date(Long.valueOf(sDataExclusao)));
                    }
                    String sIdOrigem = c.getString(c.getColumnIndex(COLUNA_ID_CONTA_ORIGEM));
                    if (sIdOrigem != null && !sIdOrigem.isEmpty()) {
                        conta.setIdContaOrigem(Long.valueOf(sIdOrigem));
                    }

                    // The stored text must be a TipoRepeticao constant name, matching what
                    // popularValores writes with toString, or valueOf throws.
                    conta.setTipoRepeticao(TipoRepeticao.valueOf(c.getString(c.getColumnIndex(COLUNA_TIPO_REPETICAO))));

                    // Example: stored text "10.50" is read as the double 10.5 and becomes
                    // BigDecimal 10.5, so the scale may differ from what was saved.
                    conta.setValor(BigDecimal.valueOf(c.getDouble(c.getColumnIndex(COLUNA_VALOR))));
                    conta.setValorPago(BigDecimal.valueOf(c.getDouble(c.getColumnIndex(COLUNA_VALOR_PAGO))));
                    // The due date is required; a NULL here throws and stops the read at this row.
                    conta.setVencimento(new Date(Long.valueOf(c.getString(c.getColumnIndex(COLUNA_VENCIMENTO)))));
                    conta.setTipo(c.getString(c.getColumnIndex(COLUNA_TIPO)));
                    retorno.add(conta);
                }
                while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(LOG, ex.toString());
            ex.printStackTrace();
        } finally {
            c.close();
        }

        return retorno;
    }

    /**
     * Does nothing unless a payment date is set. A projected occurrence, with no id and a template
     * origin, is inserted as a new row, which makes later projections skip that day. Any other
     * bill is updated in place.
     */
    public void efetuarPagamento(Conta conta) {
        if (conta.getPagamento() != null) {
            if (conta.getId() == null && conta.getIdContaOrigem() != null) {
                this.salvarConta(conta);
            } else {
                this.atualizarConta(conta);
            }
        }
    }

    /**
     * One-off bills due in the month plus projected occurrences, merged and sorted by due date.
     * The range starts at the later of today and the month's first day and ends on its last day.
     * Example: viewing the current month on its 15th starts at the 15th; viewing a later month
     * starts on its 1st.
     */
    public List<Conta> buscarContasAVencer(int mes, int ano) {
        Filtro filtro = new Filtro();
        filtro.setBuscarContasAVencer(true);
        filtro.setDataInicial(Utils.DT_HOJE.isBefore(new DateTime(Utils.getPrimeiroDiaMes(mes, ano)))
                ? Utils.getPrimeiroDiaMes(mes, ano) : Utils.DT_HOJE.toDate());
        filtro.setDataFinal(Utils.getUltimoDiaMes(mes, ano));
        List<Conta> result = this.listarContas(filtro);

        // The projection uses the same window as the query above, so both halves cover the same
        // days.
        result.addAll(this.getContasRecorrentesAVencer(filtro));
        Collections.sort(result, Conta.COMPARATOR_DATA_VENCIMENTO);

        return result;
    }

    /**
     * Returns null, not an empty list, when dataLimite falls on a day before today. Otherwise it
     * does the same merge and sort as the month version, from today through dataLimite's start of
     * day.
     */
    public List<Conta> buscarContasAVencer(Date dataLimite) {
        List<Conta> result = null;
        if (!Utils.DT_HOJE.isAfter(new DateTime(dataLimite).withTimeAtStartOfDay())) {
            Filtro filtro = new Filtro();
            filtro.setBuscarContasAVencer(true);
            filtro.setDataInicial(Utils.DT_HOJE.toDate());
            filtro.setDataFinal(new DateTime(dataLimite).withTimeAtStartOfDay().toDate());

            result = this.listarContas(filtro);
            result.addAll(this.getContasRecorrentesAVencer(filtro));
            Collections.sort(result, Conta.COMPARATOR_DATA_VENCIMENTO);
        }
        return result;
    }

    /**
     * Sums valor, not valorPago, over the month's due bills including projections.
     */
    public BigDecimal getTotalContasAVencer(int mes, int ano) {
        List<Conta> contas = this.buscarContasAVencer(mes, ano);
        BigDecimal total = BigDecimal.ZERO;
        for (Conta c : contas)
            total = total.add(c.getValor());
        return total;
    }

    /**
     * Overdue one-off bills with no date range, plus occurrences from each template's own due date
     * up to yesterday, because an empty Filtro leaves both range ends null. The result is not
     * sorted.
     */
    public List<Conta> buscarContasVencidas() {
        Filtro filtro = new Filtro();
        filtro.setBuscarContasVencidas(true);
        List<Conta> result = this.listarContas(filtro);
        result.addAll(this.getContasRecorrentesVencidas(new Filtro()));
        return result;
    }

    /**
     * Month window for both halves; the recurring half still keeps only days before today.
     * Example: on the 20th, occurrences on the 25th of the current month are not counted.
     */
    public BigDecimal getTotalContasVencidas(int mes, int ano) {
        Filtro filtro = new Filtro();
        filtro.setDataInicial(Utils.getPrimeiroDiaMes(mes, ano));
        filtro.setDataFinal(Utils.getUltimoDiaMes(mes, ano));
        filtro.setBuscarContasVencidas(true);
        List<Conta> contas = this.listarContas(filtro);
        contas.addAll(this.getContasRecorrentesVencidas(filtro));
        BigDecimal total = BigDecimal.ZERO;
        for (Conta c : contas)
            total = total.add(c.getValor());
        return total;
    }

    /**
     * Same query as getTotalContasVencidas(mes, ano) but returns the list unsorted.
     */
    public List<Conta> buscarContasVencidas(int mes, int ano) {
        Filtro filtro = new Filtro();
        filtro.setDataInicial(Utils.getPrimeiroDiaMes(mes, ano));
        filtro.setDataFinal(Utils.getUltimoDiaMes(mes, ano));
        filtro.setBuscarContasVencidas(true);
        List<Conta> contas = this.listarContas(filtro);
        contas.addAll(this.getContasRecorrentesVencidas(filtro));
        return contas;
    }

    /**
     * Sums the full valor of bills whose payment date falls in the month.
     */
    public BigDecimal getTotalContasPagas(int mes, int ano) {
        Filtro filtro = new Filtro();
        filtro.setDataInicial(Utils.getPrimeiroDiaMes(mes, ano));
        filtro.setDataFinal(Utils.getUltimoDiaMes(mes, ano));
        filtro.setBuscarContasPagas(true);
        List<Conta> contas = this.listarContas(filtro);
        BigDecimal total = BigDecimal.ZERO;
        for (Conta c : contas)
            total = total.add(c.getValor());
        return total;
    }

    /**
     * Bills paid within the month, ordered by due date as listarContas returns them.
     */
    public List<Conta> buscarContasPagas(int mes, int ano) {
        Filtro filtro = new Filtro();
        filtro.setDataInicial(Utils.getPrimeiroDiaMes(mes, ano));
        filtro.setDataFinal(Utils.getUltimoDiaMes(mes, ano));
        filtro.setBuscarContasPagas(true);
        List<Conta> contas = this.listarContas(filtro);
        return contas;
    }

    /**
     * Sums valor over buscarContasVencidas(), so it covers all overdue days, not one month.
     */
    public BigDecimal getTotalContasVencidas() {
        List<Conta> contas = this.buscarContasVencidas();
        BigDecimal total = BigDecimal.ZERO;
        for (Conta conta : contas) {
            total = total.add(conta.getValor());
        }
        return total;
    }



    /**
     * For each live template, asks Utils.getDatasFuturo for occurrence dates in the filter's
     * range, drops days already paid or excluded, and clones the template once per remaining date.
     * A date is kept when its day is on or after the range start and, if the template has an end
     * date, on or before that end.
     */
    private List<Conta> getContasRecorrentesAVencer(Filtro filtro) {
        Filtro filtroRecorrente = new Filtro();
        filtroRecorrente.setBuscarContasRecorrentesAVencer(true);
        List<Conta> contas = this.listarContas(filtroRecorrente);
        List<Conta> listRetorno = new ArrayList<>();
        final DateTime dtInicioTemp = new DateTime(filtro.getDataInicial()).withTimeAtStartOfDay();

        for (Conta conta : contas) {
            List<Date> datasFuturo = Utils.getDatasFuturo(
                    conta.getTipoRepeticao(),
                    conta.getVencimento(),
                    filtro.getDataInicial(),
                    filtro.getDataFinal());
            datasFuturo = removerContasRecorrentesPagas(datasFuturo, conta);
            datasFuturo = removerContasRecorrentesExcluidas(datasFuturo, conta);

            for (Date data : datasFuturo) {
                DateTime dtVencimento = new DateTime(data).withTimeAtStartOfDay();
                if (dtVencimento.isAfter(dtInicioTemp)
                        || dtVencimento.isEqual(dtInicioTemp)) {

                    DateTime time = null;
                    if (conta.getTerminoRepeticao() != null)
                        time = new DateTime(conta.getTerminoRepeticao()).withTimeAtStartOfDay();

                    if (time == null || dtVencimento.isBefore(time)
                            || dtVencimento.isEqual(time)) {

                        // The null id with the template's id as origin marks the clone as a
                        // projection, which efetuarPagamento relies on to insert it instead of
                        // updating.
                        Conta contaRecorrente = (Conta) conta.clone();
                        contaRecorrente.setVencimento(data);
                        contaRecorrente.setId(null);
                        contaRecorrente.setIdContaOrigem(conta.getId());
                        listRetorno.add(contaRecorrente);
                    }
                }
            }
        }

        return listRetorno;
    }

    /**
     * The range starts at the filter's start or, if that is null, at the template's due date, and
     * ends at the filter's end or, if null, yesterday. After paid and excluded days are removed,
     * only dates strictly before today become clones with no id and the template as origin.
     */
    private List<Conta> getContasRecorrentesVencidas(Filtro filtro) {
        Filtro filtroRecorrente = new Filtro();
        filtroRecorrente.setBuscarContasRecorrentesVencidas(true);
        List<Conta> contas = this.listarContas(filtroRecorrente);
        List<Conta> listRetorno = new ArrayList<>();

        for (Conta conta : contas) {
            Date date = (filtro.getDataInicial() == null
                    ? conta.getVencimento() : filtro.getDataInicial());
            final List<Date> vencimentos = Utils.getDatasFuturo(
                    conta.getTipoRepeticao(),
                    conta.getVencimento(),
                    new DateTime(date).withTimeAtStartOfDay().toDate(),
                    filtro.getDataFinal() == null ? Utils.DT_HOJE.minusDays(1).toDate() : filtro.getDataFinal());

            List<Date> listVencimentos = removerContasRecorrentesPagas(vencimentos, conta);
            listVencimentos = removerContasRecorrentesExcluidas(listVencimentos, conta);

            for (Date vencimento : listVencimentos) {
                if (new DateTime(vencimento).withTimeAtStartOfDay().isBefore(Utils.DT_HOJE)) {
                    Conta contaRecorrente = (Conta) conta.clone();
                    contaRecorrente.setVencimento(vencimento);
                    contaRecorrente.setId(null);
                    contaRecorrente.setIdContaOrigem(conta.getId());
                    listRetorno.add(contaRecorrente);
                }
            }
        }

        return listRetorno;
    }

    /**
     * Returns a copy of vencimentos without the days on which a paid occurrence of this template
     * is stored. Days are compared at the start of day. Removing from the copy while iterating the
     * original avoids ConcurrentModificationException, and remove drops the first equal Date.
     */
    private List<Date> removerContasRecorrentesPagas(List<Date> vencimentos, Conta conta) {
        Filtro filtro = new Filtro();
        filtro.setBuscarContasRecorrentesPagas(true);
        List<Date> listVencimentos = new ArrayList<>(vencimentos);
        for (Date vencimento : vencimentos) {
            filtro.setIdContaOrigem(conta.getId());
            List<Conta> contasRecorrentes = this.listarContas(filtro);

            for (Conta contaPaga : contasRecorrentes) {
                DateTime dtVencRec = new DateTime(contaPaga.getVencimento()).withTimeAtStartOfDay();
                DateTime dtVenc = new DateTime(vencimento).withTimeAtStartOfDay();
                if (dtVencRec.isEqual(dtVenc)) {
                    listVencimentos.remove(vencimento);
                }
            }
        }
        return listVencimentos;
    }

    /**
     * Same removal as for paid occurrences, using the template's excluded occurrences, so an
     * excluded day is never projected again.
     */
    private List<Date> removerContasRecorrentesExcluidas(List<Date> vencimentos, Conta conta) {
        Filtro filtro = new Filtro();
        filtro.setBuscarContasRecorrentesExcluidas(true);
        List<Date> listVencimentos = new ArrayList<>(vencimentos);
        for (Date vencimento : vencimentos) {
            filtro.setIdContaOrigem(conta.getId());
            List<Conta> contasRecorrentes = this.listarContas(filtro);

            for (Conta contaExcluida : contasRecorrentes) {
                DateTime dtVencRec = new DateTime(contaExcluida.getVencimento()).withTimeAtStartOfDay();
                DateTime dtVenc = new DateTime(vencimento).withTimeAtStartOfDay();
                if (dtVencRec.isEqual(dtVenc)) {
                    listVencimentos.remove(vencimento);
                }
            }
        }
        return listVencimentos;
    }

    /**
     * All paid, non-excluded bills with no date range, re-sorted by payment date instead of the
     * due-date order from listarContas.
     */
    public List<Conta> buscarContasPagas() {
        Filtro filtro = new Filtro();
        filtro.setBuscarContasPagas(true);
        List<Conta> result = this.listarContas(filtro);

        Collections.sort(result, Conta.COMPARATOR_DATA_PAGAMENTO);

        return result;
    }
}
