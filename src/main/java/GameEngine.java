public final class GameEngine {
    // <<boot>>
    // <</boot>>
    // <<ui>>
    // <</ui>>
    // <<draw>>
    // <</draw>>
    // <<screens>>
    // <</screens>>
    // <<res>>
    // <</res>>
    // <<round>>
    // <</round>>
    // <<scene>>
    // <</scene>>
    // <<soundshop>>
    // <</soundshop>>
}
