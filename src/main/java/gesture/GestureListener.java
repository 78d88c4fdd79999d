/*
 * Receives drag deltas, fling start and velocity, and pinch-scale events.
 */
package gesture;

interface GestureListener {
    void onDrag(float dx, float dy);
    void onFling(float startX, float startY, float vX, float vY);
    void onScale(float scale, float x, float y);
}
