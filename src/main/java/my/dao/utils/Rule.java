/*
 * Turns one filter condition, held as a field name, an operator code and a data string, into a SQL
 * where fragment with ? placeholders and the matching bind values. whereString builds the fragment
 * and whereData appends the values to a caller's list. For each rule both calls must be made, and
 * in the same order across rules, so that every ? lines up with its value. The static ops map
 * gives a SQL keyword per code for callers that want only the operator.
 */
package my.dao.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Rule {

    private static final String NI = 		"ni";
    private static final String IN = 		"in";
    private static final String NN = 		"nn";
    private static final String NU =    	"nu";
    private static final String NC = 		"nc";
    private static final String CN = 		"cn";
    private static final String EN = 		"en";
    private static final String EW = 		"ew";
    private static final String BN = 		"bn";
    private static final String BW = 		"bw";
    private static final String NE = 		"ne";
    private static final String EQ = 		"eq";

    /**
     * Filled once by the static block below; getSqlOp reads it and gets null for any code not put
     * here.
     */
    private static Map<String, String> ops = new HashMap<String, String>();

    static {
        ops.put(EQ, "=");
        ops.put(NE, "!=");
        ops.put(BW, "like");
        ops.put(BN, "not like ");
        ops.put(EW, "like ");
        ops.put(EN, "not like");
        ops.put(CN, "like");
        ops.put(NC, "not like");
        ops.put(NU, "is null");
        ops.put(NN, "is not null");
        ops.put(IN, "in");
        ops.put(NI, "not in");
    }

    private String field;
    private String op;
    private String data;

    /**
     * Picks the fragment by comparing op against each code constant with equals, so a null or
     * unknown op yields the empty string. The field name is placed into the text as given; only
     * data goes through placeholders. For in and ni the result is also empty when data holds no
     * non-blank value, e.g. data ",," gives "".
     */
    public String whereString() {
        String ret = "";
        if (EQ.equals(op)) {
            ret = String.format(" %s = ? ", field);
        } else if (NE.equals(op)) {
            ret = String.format(" %s != ? ", field);
        } else if (BW.equals(op)) {
            ret = String.format(" %s like ? ", field);
        } else if (BN.equals(op)) {
            ret = String.format(" %s not like ? ", field);
        } else if (EW.equals(op)) {
            ret = String.format(" %s like ? ", field);
        } else if (EN.equals(op)) {
            ret = String.format(" %s not like ? ", field);
        } else if (CN.equals(op)) {
            ret = String.format(" %s  like ? ", field);
        } else if (NC.equals(op)) {
            ret = String.format(" %s not like ? ", field);
        } else if (NU.equals(op)) {
            ret = String.format(" %s is null ", field);
        } else if (NN.equals(op)) {
            ret = String.format(" %s is not null ", field);
        } else if (IN.equals(op)) {
            StringBuilder clause = wherep();
            if (clause.length() > 0) {
                ret = String.format(" %s in (%s) ", field, clause.toString());
            }
        } else if (NI.equals(op)) {
            StringBuilder clause = wherep();
            if (clause.length() > 0) {
                ret = String.format(" %s not in (%s) ", field, clause.toString());
            }
        }

        return ret;
    }

    // one "?" placeholder per non-blank comma-separated value in data
    private StringBuilder wherep() {
        // split drops trailing empty strings but keeps inner ones, which the blank check then
        // skips: "a,,b" gives "?,?".
        String[] parts = data.split(",");
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (StringUtils.isNotBlank(parts[i])) {
                if (clause.length() > 0) {
                    clause.append(",");
                }
                clause.append("?");
            }
        }
        return clause;
    }

    /**
     * Adds the bind values in the order whereString emits its placeholders. The three like pairs
     * get % after, before or on both sides of data, and nu and nn add nothing because their
     * fragments have no placeholder.
     */
    public void whereData(List<String> list) {

        if (EQ.equals(op) || NE.equals(op)) {
            list.add(data);
        } else if (BW.equals(op) || BN.equals(op)) {
            list.add(data + "%");
        } else if (EW.equals(op) || EN.equals(op)) {
            list.add("%" + data);
        } else if (CN.equals(op) || NC.equals(op)) {
            list.add("%" + data + "%");
        } else if (NU.equals(op)) {
            // do nothing;
        } else if (NN.equals(op)) {
            // do nothing;
        } else if (IN.equals(op)) {
            // Uses the same split and blank test as wherep so the count of values equals the count
            // of ?. Values are added untrimmed, so "a, b" adds "a" and " b".
            String[] parts = data.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (StringUtils.isNotBlank(parts[i])) {
                    list.add(parts[i]);
                }
            }
        } else if (NI.equals(op)) {
            String[] parts = data.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (StringUtils.isNotBlank(parts[i])) {
                    list.add(parts[i]);
                }
            }
        }

    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Rule [field=" + field + ", op=" + op + ", data=" + data + "]";
    }

    public String getSqlOp() {
        return ops.get(op);
    }

}
