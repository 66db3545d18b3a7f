import java.util.List;
import java.util.Map;

public class Util {
    /**
     * 객체가 <code>null</code>이거나 공백문자열이거나 빈 컬렉션/배열/맵인 경우 빈 객체로 판단.
     * @param o 확인할 객체
     * @return <code>o</code>가 빈 객체이면 <code>true</code>, 아니면 <code>false</code>
     */
    public static final boolean empty(Object o) {
        if( o == null ) return true;
        // A string of only whitespace counts as empty, because it is trimmed before the check.
        if( o instanceof String && ((String) o).trim().isEmpty() ) return true;
        if( o instanceof List && ((List<?>) o).isEmpty() ) return true;
        if( o instanceof Map && ((Map<?,?>) o).isEmpty() ) return true;
        // Only List, Map and object arrays are inspected; a Set or a primitive array such as int[]
        // is never empty here, even with no elements.
        if( o instanceof Object[] && ((Object[]) o).length == 0 ) return true;

        return false;
    }

    /**
     * 객체가 <code>null</code>이 아니고 공백문자열이 아니거나 빈 컬렉션/배열/맵이 아닌 경우 빈 객체가 아닌 것으로 판단.
     * @param o 확인할 객체
     * @return <code>o</code>가 빈 객체가 아니면 <code>true</code>, 아니면 <code>false</code>
     */
    public static final boolean exist(Object o) {
        // Mirror of empty(): each known type returns early, and any other non-null object counts
        // as existing.
        boolean result = o != null;

        if( result && o instanceof String )
            return !((String) o).trim().isEmpty();

        if( result && o instanceof List )
            return !((List<?>) o).isEmpty();

        if( result && o instanceof Map )
            return !((Map<?, ?>) o).isEmpty();

        if( result && o instanceof Object[] )
            return ((Object[]) o).length != 0;

        return result;
    }
}
