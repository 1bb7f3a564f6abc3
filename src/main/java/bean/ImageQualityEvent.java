/*
 * Carries the quality number of one command, fixed when the event is built.
 */
package bean;

/**
 * EventBus payload of a cast-picture quality command: 3 for high definition, 2 for smooth.
 */
public class ImageQualityEvent {

    private final int quality;

    public ImageQualityEvent(int quality) {
        this.quality = quality;
    }
}
