package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.util.StringUtils;

import java.text.DecimalFormat;

/**
 * Subclass of the BuildConfigItemView for use with power-cabinet/chassis type items.
 *
 */
public class PowerChassisView extends BuildConfigItemView implements PickerHost {
  private static final String TAG = PowerChassisView.class.toString();

  public PowerChassisView(Context context, BuildConfig config) {
    super(context, config, config.getTopItem(), config.getConfigTopItem(), true);
  }

  @Override
  public boolean isValid() {
    // All three checks run in order and stop at the first failure; hasSelectedModules shows a
    // toast when it fails.
    return checkQuantity() && hasPowerItems() && hasSelectedModules();
  }

  /**
   * Indicates that the configuration has been loaded when there is at least one power
   * selection item in the configuration.
   */
  @Override
  public boolean isConfigLoaded() {
    boolean configLoaded = false;
    for (int i = 0; i < containerLayout.getChildCount(); i++) {
      View view = containerLayout.getChildAt(i);
      if (((ConfigItemView) view).getConfig().isPowerSelection()) {
        configLoaded = true;
        break;
      }
    }
    return configLoaded;
  }

  /**
   * Sets the power items in the PowerConfigItemView.  The new items are a copy of the provided
   * power item.  The power items attached to the current configuration are replaced.
   * The amount of power items needed is computed as necessary.
   *
   * @throws IllegalStateException
   * @throws IllegalArgumentException
   */
  @Override
  public void setPowerItems(Item power_item) {
    double power = 0;
    String rawPower = power_item.getProperty("power");
    if (rawPower != null) {
      try {
        power = Double.parseDouble(rawPower);
      } catch (NumberFormatException ex) {
        throw new IllegalArgumentException("Power module does not have a valid power property: "+ rawPower);
      }
    }

    // A missing "power" property also leaves power at 0 and fails here, since it is used as a
    // divisor below.
    if (power == 0) {
      // No power provided.  We can't divide by zero here.
      throw new IllegalStateException("Power module must have a non-zero power property.");
    }

    // Get the total power, round up to the nearest integer of power.
    double totalPowerUsed = getTotalPowerUsed();
    // For example, 7.3 kW used with 2 kW modules needs ceil(3.65) = 4 modules.
    int powerModulesNeeded = (int) Math.ceil(totalPowerUsed / power);

    String minimum = topItem.getProperty("minimumPowerModule");
    if (minimum != null) {
      int minimumModules = 0;
      try {
        minimumModules = Integer.parseInt(minimum);
      } catch (NumberFormatException ex) {
        throw new IllegalArgumentException("Chassis does not have a valid minimumPowerModules property: "
            + minimum);
      }
      if (minimumModules > powerModulesNeeded) {
        powerModulesNeeded = minimumModules;
      }
    }

    // Each power-selection container takes one copy of the module until the count runs out, and
    // the remaining containers are cleared; if there are fewer containers than needed, addModules
    // stays positive.
    int addModules = powerModulesNeeded;
    for (int i = 0; i < containerLayout.getChildCount(); i++) {
      ConfigItemView itemView = (ConfigItemView) containerLayout.getChildAt(i);
      if (itemView.getConfig().isPowerSelection()) {
        if (addModules > 0) {
          Item newItem = ConfigCopier.copyItem(power_item);
          itemView.getConfig().addItem(newItem);
        } else {
          itemView.getConfig().clearItems();
        }
        addModules--;
      }
    }

    setChassisSku(power_item);
    DecimalFormat format = new DecimalFormat("#0.0");
    Toast.makeText(getContext(), "Success."
        + "  Current " + config.getSpecRoot().getPropertyOrDefault("CONFIG", "configuration") + " needs a total of "
        + format.format(totalPowerUsed) + " kW.  Accordingly, "
        + (powerModulesNeeded - addModules) + " " + power_item.getName() + " have been added.", Toast.LENGTH_SHORT).show();
  }

  /**
   * Checks whether the current power chassis has some selection.
   *
   * @returns true if a power container holds a power module, or false.
   */
  protected boolean hasSelectedModules() {
    for (int i = 0; i < containerLayout.getChildCount(); i++) {
      View view = containerLayout.getChildAt(i);
      if (((ConfigItemView) view).getConfig().isPowerSelection()
          && ((ConfigItemView) view).getConfig().hasItems()) {
        return true;
      }
    }

    Toast.makeText(getContext(), config.getSpecRoot().getPropertyOrDefault(
	"ERROR_INCOMPLETE_CONFIG", "Missing.  Incomplete configuration.  Please add and try again.  Thank you.")
	+ "  Power Modules(s)", Toast.LENGTH_LONG).show();
    return false;
  }

  /**
   * Gets the total power used in kW by the power sinks, taking the efficiency into account.
   * The efficiency property is set on the chassis' item.
   */
  private double getTotalPowerUsed() {
    double chassis_power = 0;
    String rawPower = topItem.getProperty("power");
    if (rawPower != null) {
      try {
        chassis_power = Double.parseDouble(rawPower);
      } catch (NumberFormatException ex) {
        Log.w(TAG, "Power value \"" + rawPower + "\" is not a valid floating-point number.");
      }
    }
    for (int i = 0; i < containerLayout.getChildCount(); i++) {
      ConfigItemView itemView = (ConfigItemView) containerLayout.getChildAt(i);
      if (!itemView.getConfig().isPowerSelection()) {
        // The value from getPrice of each non-power container is added to the chassis power as the
        // load it draws.
        chassis_power += itemView.getConfig().getPrice();
      }
    }
    String rawEfficiency = topItem.getProperty("efficiency");
    if (rawEfficiency != null) {
      try {
        // Efficiency is a percentage, so 10 kW at 80 gives 12.5 kW. An efficiency of "0" divides
        // by the int zero, which throws ArithmeticException here rather than
        // NumberFormatException.
        chassis_power = chassis_power * 100.0 / Integer.parseInt(rawEfficiency);
      } catch (NumberFormatException ex) {
        Log.w(TAG, "Chassis does not have a valid efficiency property: " + rawEfficiency);
      }
    }
    return chassis_power;
  }

  /**
   * Sets the Chassis SKU using the provided power module definition.  If the power module
   * has a power-based SKU dependency, then the appropriate SKU is set inside the chassis.
   *
   * @throws IllegalArgumentException if the chassis SKU was not set.
   */
  private void setChassisSku(Item power_item) {
    String power_mod_sku_dep = StringUtils.join(power_item.getRequires(), ',');

    String disable_sku_dep_str = topItem.getProperty("disable-sku-dep");
    boolean disable_sku_dep = (disable_sku_dep_str != null && disable_sku_dep_str.equals("1"));

    String sku = null;
    // The dependency-specific SKU is used only when the module has requirements and
    // "disable-sku-dep" is not "1"; otherwise the base "sku" is used. Requirements "a" and "b"
    // look up "sku-a,b".
    if (power_mod_sku_dep.equals("") || disable_sku_dep) {
      // Find the property "sku".  Represents the base SKU.
      sku = topItem.getProperty("sku");
    } else {
      // Use the power module requirements, such that "sku-" + requirements value.
      String chassis_prop_name = "sku-" + power_mod_sku_dep;
      sku = topItem.getProperty(chassis_prop_name);
    }
    if (sku == null || sku.equals("")) {
      throw new IllegalArgumentException(topItem.getPropertyOrDefault("ERROR_ROOT_ITEM_SKU",
	"Cannot identify the type of chassis due to missing power type or incorrect configuration.  " +
	"Tap Power button to add power modules before you Save.  Please try again."));
    }
    configItem.setProperty("sku", sku);
  }
}
