// Stand-in for the maker's hope.common.api module: a page of a listing asked for by a client.
package hope.common.api;

import java.util.List;

public class PageRequest {
    private Integer page;
    private Integer size;
    private String offSet;
    private List<String> sort;
    private boolean immutable;

    /**
     * A request whose setters refuse any change, for shared defaults.
     */
    public static PageRequest immutableOf(int page, Integer size) {
        PageRequest request = new PageRequest();
        request.page = page;
        request.size = size;
        request.immutable = true;
        return request;
    }

    private void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException("immutable PageRequest");
        }
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        checkMutable();
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        checkMutable();
        this.size = size;
    }

    public String getOffSet() {
        return offSet;
    }

    public void setOffSet(String offSet) {
        checkMutable();
        this.offSet = offSet;
    }

    public List<String> getSort() {
        return sort;
    }

    public void setSort(List<String> sort) {
        checkMutable();
        this.sort = sort;
    }
}
