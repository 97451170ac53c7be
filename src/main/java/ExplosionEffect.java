final class ExplosionEffect extends BaseEntity {
   ExplosionEffect(Config config, Point point, int x, int y) {}
}
