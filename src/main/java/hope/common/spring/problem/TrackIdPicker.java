package hope.common.spring.problem;

/**
 * @desc : Trace 추적을 위한 id 찾아내기.
 */
public interface TrackIdPicker {

    /**
     * Null or blank means no id was found, and the track id header is then left out.
     */
    String trackId();
}
