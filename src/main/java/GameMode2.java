public interface GameMode2 extends GameMode {
}
