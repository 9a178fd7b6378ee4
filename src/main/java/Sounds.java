/** Sound ids for GameCanvas.playSound. */
public class Sounds {
    static int jump = 1;
    static int release = 2;
}
