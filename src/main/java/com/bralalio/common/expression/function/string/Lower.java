package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Lower extends Function {

    public Lower() {
        numberOfParameters = 1;
    }

    /**
     * Converts all of the characters in the string to lowercase.
     * String Lower(String string)
     * ex : String Lower("HongKong")
     */
    public void run(Stack inStack) throws ParseException {
        checkStack(inStack);

        inStack.push(lower(inStack.pop()));
    }


    /**
     * Converts all of the characters in the string to lowercase.
     */
    public Object lower(Object src) throws ParseException {
        // Null passes through as null.
        if (null == src)
            return null;

        // toLowerCase uses the default locale, so the result can differ between machines.
        if (src instanceof String)
            return src.toString().toLowerCase();

        else if (src instanceof List) {
            // Lists are lowered element by element, recursing into nested lists.
            List list = (List)src;
            int n = list.size();
            List temp = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                temp.add(lower(list.get(i)));
            }
            return temp;
        }

        else
            throw new ParseException("Invalid parameter type");

    }
}
