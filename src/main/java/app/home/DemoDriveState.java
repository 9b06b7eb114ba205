/*
 * Supplies fixed demo vehicle data through VehicleDataSource. read builds a new VehicleReading
 * from the current public fields on every call, so changes to those fields show up in the next
 * reading. setClimate swaps the stored climate request that later readings report. Apart from
 * those fields, only the timestamp passed to read changes between readings.
 */
package app.home;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class DemoDriveState implements VehicleDataSource {
   public float speed;
   public String gear;
   public float frontRange;
   public float rearRange;
   public ClimateRequest climate;

   public DemoDriveState() {
      this.speed = 18.0F;
      this.frontRange = 0.8F;
      this.rearRange = 1.2F;
      this.climate = new ClimateRequest(22.0F, 23.5F, 3, 2, true, AirflowDirection.STRAIGHT, AirflowDirection.STRAIGHT);
      this.gear = "D";
   }

   @Override
   public final VehicleReading read(long time) {
      // The cone entry uses frontRange as its value and its label, printed to one decimal in the vi
      // locale. The car and motorcycle entries are fixed.
      List<Obstacle> obstacles = Arrays.asList(
             new Obstacle(ObstacleKind.CAR, 0.0F, 18.0F, "18 m"),
             new Obstacle(ObstacleKind.MOTORCYCLE, -0.78F, 12.0F, "12 m"),
             new Obstacle(ObstacleKind.CONE, 0.72F, this.frontRange,
                    String.format(Locale.forLanguageTag("vi"), "%.1f m", Float.valueOf(this.frontRange)))
      );
      // The engine value depends on gear and speed: P gives 800; otherwise a speed above 35 gives
      // 1800, and 35 or below gives 1200, so the default 18 in D yields 1200.
      return new VehicleReading(
         true,
         true,
         this.speed,
         this.gear,
         this.climate,
         this.frontRange,
         time,
         this.rearRange,
         new EngineReading(
            "P".equals(this.gear) ? 800.0F : (this.speed > 35.0F ? 1_800.0F : 1_200.0F)
        ),
         new ObstacleList(obstacles)
      );
   }

   @Override
   public final boolean setClimate(ClimateRequest request) {
      // A null request is rejected and the previous climate stays. Anything else replaces it and
      // is taken.
      if (request == null) {
         return false;
      } else {
         this.climate = request;
         return true;
      }
   }
}
