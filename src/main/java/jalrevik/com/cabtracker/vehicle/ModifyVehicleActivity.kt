/*
 * Screen for editing or deleting one stored vehicle. onCreate reads the vehicle's id, number and
 * type code from the launching intent, opens a CabDatabase handle and fills the number field and
 * type spinner. onClick sends an update or a delete through that same handle, then returns to the
 * vehicle list. onDestroy closes the handle, so it must be opened in onCreate before any click can
 * reach it.
 */
package jalrevik.com.cabtracker.vehicle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import jalrevik.com.cabtracker.CabDatabase
import jalrevik.com.cabtracker.R
import jalrevik.com.cabtracker.ViewIds
import jalrevik.com.cabtracker.settings2.AppSetup

class ModifyVehicleActivity : AppCompatActivity(), View.OnClickListener {
    private var vehicleController: CabDatabase? = null
    private var vehicleTypeCode: Int = 0
    private var vehicleId: Long = 0
    private lateinit var vehicleType: String
    private var canUpdate: Boolean = true

    private fun closeScreen(activity: ModifyVehicleActivity, view: View) {
        activity.finish()
    }

    fun openVehicleList() {
        val intent = Intent(applicationContext, VehicleListActivity::class.java)
        // CLEAR_TOP finishes any activities sitting above an existing vehicle list in the task, so
        // the user returns to that list instead of stacking a new copy on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    fun selectSpinnerValue(spnr: Spinner, value: String) {
        val adapter = spnr.adapter as ArrayAdapter<String>
        spnr.setSelection(adapter.getPosition(value))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Deletes by the id parsed in onCreate, then falls through to openVehicleList below.
            R.id.btn_delete -> vehicleController!!.deleteVehicle(vehicleId)
            R.id.btn_update -> {
                val modifiedVehicleNumber: String = findViewById<EditText>(ViewIds.vehicleNumberInput).text.toString()
                val modifiedType: Spinner = findViewById(ViewIds.spinner4)

                val vehicleTypeName: String = modifiedType.selectedItem.toString()
                // Maps the spinner label back to a type code. A label other than these three
                // leaves vehicleTypeCode as it was, which at first is the code from the intent.
                if (vehicleTypeName == "Two wheeler") {
                    vehicleTypeCode = 2
                } else if (vehicleTypeName == "Three wheeler") {
                    vehicleTypeCode = 3
                } else if (vehicleTypeName == "Four wheeler") {
                    vehicleTypeCode = 4
                }

                // When canUpdate is false, this returns before saving and without opening the
                // list.
                if (!canUpdate)
                    return

                vehicleController!!.updateVehicle(vehicleId, modifiedVehicleNumber, vehicleTypeCode)
            }
            else -> return
        }

        openVehicleList()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppSetup().applyTheme(this)

        setTitle("Modify Vehicle")

        setContentView(R.layout.activity_modify_vehicle)

        // Create ad
        val adView = AppSetup().createAdView(this)
        // Add ad to layout
        findViewById<FrameLayout>(ViewIds.adContainer).addView(adView)

        val thisActivity = this

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { view ->
            closeScreen(thisActivity, view)
        }

        vehicleController = CabDatabase(this)
        vehicleController!!.open()

        val intent: Intent = intent
        // Each extra is required, and `!!` throws if it is absent. `id` and `vehicleType` must
        // hold numeric text, or the parsing below throws NumberFormatException.
        val id: String = intent.getStringExtra("id")!!
        val number: String = intent.getStringExtra("vehicleNumber")!!
        val typeString: String = intent.getStringExtra("vehicleType")!!

        vehicleId = id.toLong()
        vehicleTypeCode = Integer.parseInt(typeString)
        // Any code other than 2, 3 or 4, for example 7, shows "Two wheeler". Saving without
        // changing the spinner then stores code 2.
        vehicleType = if (vehicleTypeCode == 2) {
            "Two wheeler"
        } else if (vehicleTypeCode == 3) {
            "Three wheeler"
        } else if (vehicleTypeCode == 4) {
            "Four wheeler"
        } else {
            "Two wheeler"
        }

        val vehicleTypeSpinner: Spinner = findViewById(ViewIds.spinner4)
        selectSpinnerValue(vehicleTypeSpinner, vehicleType)

        val vehicleNameEditText: EditText = findViewById<EditText>(ViewIds.vehicleNumberInput)
        vehicleNameEditText.setText(number)

        val buttonUpdate: Button = findViewById<Button>(ViewIds.btnUpdate)
        buttonUpdate.setOnClickListener(this)

        val buttonDelete: Button = findViewById<Button>(ViewIds.btnDelete)
        buttonDelete.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Releases the handle opened in onCreate.
        vehicleController!!.close()
        super.onDestroy()
    }
}
