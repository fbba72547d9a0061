package jpl.mipl.jade.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel holding an editable table of per-band values, with buttons to add
 * and remove bands.
 */
public class BandTable extends JPanel
{

   public final static int TYPE_DOUBLE_ARRAY = 0; // double, double, double, ...
   public final static int TYPE_INT_ARRAY    = 2; // int, int, int, ...
   public final static int TYPE_OBJECT_ARRAY = 4; // new Double(1.4), new Integer(), "blah", ...

   private final String className_ = "BandTable";

   //
   // Class data members
   //

   // Header
   protected JLabel _title_label = null;
   protected String _title = null;

   // Scroller
   protected JScrollPane _scrollPane = null;

   // Table
   protected JTable _table = null;
   protected BandTableModel _model = null;
   protected static String defaultColumnName = "Value";
   protected static Object  defaultDefaultValue = null;

   // Buttons
   protected JPanel _button_panel   = null;
   protected JToolBar _button_toolbar = null;
   protected JButton _add_button    = null;
   protected JButton _remove_button = null;

   //----------------------------------------------------------------------
   /**
    * The Constructor
    *    If 'data' is of type double[], the default value for each element will be of type Double.
    *    If 'data' is of type int[], the default value for each element will be of type Integer.
    *    If 'data' is of type Object[], the default value for each element is null (Object).
    */
   public BandTable(Object data)
   {
      this(data, defaultColumnName, defaultDefaultValue, null);
   }

   //----------------------------------------------------------------------
   /**
    * The Constructor
    *    If 'data' is of type double[], the default value for each element will be of type Double.
    *    If 'data' is of type int[], the default value for each element will be of type Integer.
    *    If 'data' is of type Object[], the default value for each element is null (Object).
    */
   public BandTable(Object data, Object defaultValue)
   {
      this(data, defaultColumnName, defaultValue, null);
   }

   //----------------------------------------------------------------------
   /**
    * The Constructor
    *    If 'data' is of type double[], the default value for each element will be of type Double.
    *    If 'data' is of type int[], the default value for each element will be of type Integer.
    *    If 'data' is of type Object[], the default value for each element is null (Object).
    */
   public BandTable(Object data, Object defaultValue, String title)
   {
      this(data, defaultColumnName, defaultValue, title);
   }

   //----------------------------------------------------------------------
   /**
    * The Constructor
    *    If 'data' is of type double[], the default value for each element will be of type Double.
    *    If 'data' is of type int[], the default value for each element will be of type Integer.
    *    If 'data' is of type Object[], the default value for each element is null (Object).
    */
   public BandTable(Object data, String columnName)
   {
      this(data, columnName, defaultDefaultValue, null);
   }

   //----------------------------------------------------------------------
   /**
    * The Constructor
    *    If 'data' is of type double[], the default value for each element will be of type Double.
    *    If 'data' is of type int[], the default value for each element will be of type Integer.
    *    If 'data' is of type Object[], the default value for each element is null (Object).
    */
   public BandTable(Object data, String columnName, String title)
   {
      this(data, columnName, defaultDefaultValue, title);
   }

   //----------------------------------------------------------------------
   /**
    * The Constructor
    *    If 'data' is of type double[], the default value for each element will be of type Double.
    *    If 'data' is of type int[], the default value for each element will be of type Integer.
    *    If 'data' is of type Object[], the default value for each element is null (Object).
    */
   public BandTable(Object data, String columnName, Object defaultValue)
   {
      this(data, columnName, defaultValue, null);
   }

   //----------------------------------------------------------------------
   /**
    * The Constructor
    */
   public BandTable(Object data, String columnName, Object defaultValue, String title)
   {
      if (!((data instanceof double[]) || (data instanceof int[])
          || (data instanceof Object[])))
         throw new IllegalArgumentException(
            className_ + "::constructor: data must be of type int[], double[], or Object[]");

      int len = Array.getLength(data);
      if (len == 0)
         throw new IllegalArgumentException(
            className_ + "::constructor: Incoming data must be an of type double[]/int[]/Object[] with at least one element.");

      Vector columnNames = new Vector();
      columnNames.add("Band"); // String
      columnNames.add(columnName); // String

      _model = new BandTableModel(data, columnNames, defaultValue);
      _table = new JTable(_model);

      _title = title;

      setupPanel();
   }

   //----------------------------------------------------------------------
   /**
    * Builds the scroller, the button toolbar and the optional title.
    */
   protected void setupPanel()
   {
      setBorder(BorderFactory.createEtchedBorder());

      // Create the scroller that handles the header row
      _scrollPane = new JScrollPane(_table);
      _table.setPreferredScrollableViewportSize(
         new Dimension(225,65));

      // Set up the main layout
      setLayout(new BorderLayout());
      add(_scrollPane, BorderLayout.CENTER);

      adjustTableView();

      // Set up the button toolbar
      _button_panel   = new JPanel();
      _button_toolbar = new JToolBar();
      _button_toolbar.setFloatable(false);

      _add_button = new JButton("ADD BAND");
      _add_button.setToolTipText("Adds a band to end of list");
      _add_button.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               _model.addValue();
               _remove_button.setEnabled(true);
            }
         });

      _remove_button = new JButton("REMOVE BAND");
      _remove_button.setToolTipText("Removes a band from end of list");
      _remove_button.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               _model.removeValue();

               // If we're down to no rows, disable the remove button
               if (_model.getRowCount() == 0)
                  _remove_button.setEnabled(false);
            }
         });


      _button_toolbar.add(_add_button);
      _button_toolbar.addSeparator();
      _button_toolbar.add(_remove_button);
      _button_panel.add(_button_toolbar);

      this.add(_button_panel, BorderLayout.SOUTH);

      // Add customized title over scroller (if we have one)
      if (_title != null && !_title.equals(""))
      {
         // Set up the title panel
         JPanel titlePanel = new JPanel(new BorderLayout());
         _title_label = new JLabel("- " + _title + " -");
         _title_label.setHorizontalAlignment(SwingConstants.CENTER);
         titlePanel.add(_title_label, BorderLayout.CENTER);

         // Put us in the north of the layout
         this.add(titlePanel, BorderLayout.NORTH);
      }
      else
      {
         // put a dummy vertical strut in
         this.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
      }

   }

   //----------------------------------------------------------------------
   /**
    * Sets column widths, renderers and the value column editor.
    */
   protected void adjustTableView()
   {
      if (_table != null)
      {
         // Set column widths for the indices (over-ride changes already set by constuctor)
         TableColumn column = _table.getColumnModel().getColumn(0);

         column.setPreferredWidth(60);
         column.setMinWidth(60);
         column.setMaxWidth(60);
         column.setResizable(false);

         // Set the alignment of the values in each column (index and value)
         DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

         renderer.setHorizontalAlignment(SwingConstants.CENTER);
         _table.getColumnModel().getColumn(0).setCellRenderer(renderer);

         renderer = new DefaultTableCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.RIGHT);
         _table.getColumnModel().getColumn(1).setCellRenderer(renderer);

         // Set column 1 editor to the table's default Integer editor
         _table.getColumnModel().getColumn(1).setCellEditor(
            _table.getDefaultEditor(new Integer(0).getClass()));

      }
   }

   //----------------------------------------------------------------------
   public int getNumValues()
   {
      return _model.getNumValues();
   }

   //----------------------------------------------------------------------
   public Object getValues()
   {
      return _model.getValues();
   }

   //----------------------------------------------------------------------
   public void setValues(Object values)
   {
      _model.setValues(values);
   }

   //----------------------------------------------------------------------
   public void addTableModelListener(TableModelListener l)
   {
      _model.addTableModelListener(l);
   }

   //----------------------------------------------------------------------
   public void removeTableModelListener(TableModelListener l)
   {
      _model.removeTableModelListener(l);
   }



   //----------------------------------------------------------------------
   //----------------------------------------------------------------------
   //----------------------------------------------------------------------
   class BandTableModel extends DefaultTableModel
   {
      private final String className_ = "BandTableModel";
      private Object       _defaultValue = null;
      int                  _data_type = TYPE_OBJECT_ARRAY;

      //----------------------------------------------------------------------
      /**
       * The Constructor
       */
      public BandTableModel(Object data, Vector columnNames, Object defaultValue)
      {
         // columnNames and rowData are set in their related public methods
         columnIdentifiers = columnNames; // set fully aware we're not using the setter method
         setValues(data);
         setDefaultValue(defaultValue);

      }

      //----------------------------------------------------------------------
      /**
       * Only cells of the value column are editable.
       */
      public boolean isCellEditable(int row, int col)
      {
         if (row >= 0 && row < getRowCount() &&
             col >= 0 && col < getColumnCount())
         {
            // Don't allow overwriting of first column (index)
            if (col == 0)
               return false;
            else
               return true;
         }
         else
            return false;
      }

      //----------------------------------------------------------------------
      public void addValue()
      {
         addValue("" + _defaultValue);
      }

      //----------------------------------------------------------------------
      public void addValue(double value)
      {
         addValue("" + value);
      }

      //----------------------------------------------------------------------
      public void addValue(int value)
      {
         addValueAt("" + value, getRowCount());
      }

      //----------------------------------------------------------------------
      public void addValue(Object value)
      {
         Integer newIndex = new Integer(getRowCount() + 1);
         Object[] newData = { newIndex, "" + value };

         addRow(newData);

         setIndices();
      }

      //----------------------------------------------------------------------
      public void addValueAt(double value, int index)
      {
         addValueAt("" + value, index);
      }

      //----------------------------------------------------------------------
      public void addValueAt(int value, int index)
      {
         addValueAt("" + value, index);
      }

      //----------------------------------------------------------------------
      public void addValueAt(Object value, int index)
      {
         Integer newIndex = new Integer(index + 1);
         Object[] newData = { newIndex, "" + value };

         insertRow(index, newData);

         setIndices();
      }

      //----------------------------------------------------------------------
      public void removeValue()
      {
         removeValueAt(getRowCount() - 1);
      }

      //----------------------------------------------------------------------
      public void removeValueAt(int index)
      {
         int rowCount = getRowCount();

         if (index < rowCount)
         {
            if (rowCount > 1)
               removeRow(index);
            else if (rowCount == 1)
               // Can't remove last one, so just reduce it to the default value
               setValueAt(_defaultValue + "", 0, 1);

            setIndices();
         }
      }

      //----------------------------------------------------------------------
      /**
       * Returns the table values as an array of the table's data type.
       * Missing entries take the first value, or the default value for the
       * first entry.
       */
      public Object getValues()
      {
         Object values = null;
         Object obj = null;
         int size = getRowCount();
         switch (_data_type)
         {
            case TYPE_DOUBLE_ARRAY:
               values = new double[size];
               break;

            case TYPE_INT_ARRAY:
               values = new int[size];
               break;

            case TYPE_OBJECT_ARRAY:
               values = new Object[size];
               break;

            default:
               throw new IllegalArgumentException(
                  className_ + "::getValues(): In default, how'd I get here?");
         }

         for (int i = 0; i < size; i++)
         {
            try { obj = getValueAt(i,1); } catch (Exception e) { obj = null; }
            if (obj != null)
            {
               switch (_data_type)
               {
                  case TYPE_DOUBLE_ARRAY:
                     Array.setDouble(values, i, Double.parseDouble((String)obj));
                     break;

                  case TYPE_INT_ARRAY:
                     Array.setInt(values, i, Integer.parseInt((String)obj));
                     break;

                  case TYPE_OBJECT_ARRAY:
                     Array.set(values, i, obj);
                     break;

                  default:
                     throw new IllegalArgumentException(
                        className_ + "::getValues(): In default, how'd I get here?");
               }
            }
            else if (i > 0)
            {
               switch (_data_type)
               {
                  case TYPE_DOUBLE_ARRAY:
                     Array.setDouble(values, i, Array.getDouble(values, 0));
                     break;

                  case TYPE_INT_ARRAY:
                     Array.setInt(values, i, Array.getInt(values, 0));
                     break;

                  case TYPE_OBJECT_ARRAY:
                     Array.set(values, i, Array.get(values, 0));
                     break;

                  default:
                     throw new IllegalArgumentException(
                        className_ + "::getValues(): In default, how'd I get here?");
               }
            }
            else
            {
               switch (_data_type)
               {
                  case TYPE_DOUBLE_ARRAY:
                     Array.setDouble(values, i, Double.parseDouble("" + _defaultValue));
                     break;

                  case TYPE_INT_ARRAY:
                     Array.setInt(values, i, Integer.parseInt("" + _defaultValue));
                     break;

                  case TYPE_OBJECT_ARRAY:
                     Array.set(values, i, _defaultValue);
                     break;

                  default:
                     throw new IllegalArgumentException(
                        className_ + "::getValues(): In default, how'd I get here?");
               }
            }
         }

         return values;
      }

      //----------------------------------------------------------------------
      /**
       * Replaces the table rows with the given double[], int[] or Object[]
       * values and sets the data type accordingly.
       */
      public void setValues(Object values)
      {
         Vector valsVector = new Vector();
         Vector subVector  = null;

         if (values instanceof double[])
            setDataType(TYPE_DOUBLE_ARRAY);
         else if (values instanceof int[])
            setDataType(TYPE_INT_ARRAY);
         else if (values instanceof Object[])
            setDataType(TYPE_OBJECT_ARRAY);
         else
            throw new IllegalArgumentException(
               className_ + "::setValues(): Argument parameter must be of type int[], double[], or Object[]");

         // Each row holds its index (i + 1) and the value as a String
         for (int i = 0; i < Array.getLength(values); i++)
         {
            subVector = new Vector();
            subVector.add(new Integer(i + 1));
            switch (_data_type)
            {
               case TYPE_DOUBLE_ARRAY:
                  subVector.add("" + Array.getDouble(values, i));
                  break;

               case TYPE_INT_ARRAY:
                  subVector.add("" + Array.getInt(values, i));
                  break;

               case TYPE_OBJECT_ARRAY:
                  subVector.add("" + Array.get(values, i));
                  break;

               default:
                  throw new IllegalArgumentException(
                     className_ + "::setValues(): In default, how'd I get here?");
            }

            valsVector.add(subVector);
         }

         setDataVector(valsVector, columnIdentifiers);
         setIndices();

         // Change view of table
         adjustTableView();
      }

      //----------------------------------------------------------------------
      /**
       * Renumbers the index column; a single row is labelled "(all)".
       */
      protected void setIndices()
      {
         int rowCount = getRowCount();
         Integer newIndex = null;

         if (rowCount > 1)
            for (int i = 0; i < rowCount; i++)
            {
               newIndex = new Integer(i + 1);
               setValueAt(newIndex, i, 0); // Index goes in first column
            }
         else
            setValueAt("(all)", 0, 0); // Index goes in first column
      }

      //----------------------------------------------------------------------
      public void setDefaultValue(double defValue)
      {
         if (_data_type == TYPE_DOUBLE_ARRAY)
            setDefaultValue(new Double(defValue));
         else
            throw new IllegalArgumentException(
               className_ + "::setDefaultValue(): Data type of value is double while data type of table is not Double");
      }

      //----------------------------------------------------------------------
      public void setDefaultValue(int defValue)
      {
         if (_data_type == TYPE_INT_ARRAY)
            setDefaultValue(new Integer(defValue));
         else
            throw new IllegalArgumentException(
               className_ + "::setDefaultValue(): Data type of value is int while data type of table is not Integer");
      }

      //----------------------------------------------------------------------
      /**
       * Sets the default value; null selects 0 for double and int tables
       * and null for Object tables.
       */
      public void setDefaultValue(Object defValue)
      {
         if (defValue == null)
         {
            switch (_data_type)
            {
               case TYPE_DOUBLE_ARRAY:
                  _defaultValue = new Double(0.0);
                  break;

               case TYPE_INT_ARRAY:
                  _defaultValue = new Integer(0);
                  break;

               case TYPE_OBJECT_ARRAY:
                  _defaultValue = null;
                  break;

               default:
                  throw new IllegalArgumentException(
                     className_ + "::setDefaultValue(): In default, how'd I get here?");
            }
            return;
         }

         if ((defValue instanceof Double) || (defValue instanceof Integer))
         {
            if (((_data_type == TYPE_DOUBLE_ARRAY) && (defValue instanceof Double)) ||
                ((_data_type == TYPE_INT_ARRAY) && (defValue instanceof Integer)))
            {
               _defaultValue = defValue;
            }
            else
               throw new IllegalArgumentException(
                  className_ + "::setDefaultValue(): Object type of ...");
         }
         else
         {
            if (_data_type == TYPE_OBJECT_ARRAY)
               _defaultValue = defValue;
            else
               throw new IllegalArgumentException(
                  className_ + "::setDefaultValue(): Object type of ...");
         }

      }

      //----------------------------------------------------------------------
      public Object getDefaultValue()
      {
         return _defaultValue;
      }

      //----------------------------------------------------------------------
      public int getNumValues()
      {
         return getRowCount();
      }

      //----------------------------------------------------------------------
      protected void setDataType(int type)
      {
         if (type == TYPE_DOUBLE_ARRAY ||
             type == TYPE_INT_ARRAY ||
             type == TYPE_OBJECT_ARRAY )
         {
            _data_type = type;
         }
         else
            throw new IllegalArgumentException(
               className_ + "::setDataType(): Unknown data type: " + type);
      }

      // Overridden for edit checking
      /**
       * Sets the value of the object at specified row and column.  If this
       *    BandTable has TYPE_DOUBLE_ARRAY or TYPE_INT_ARRAY data and the
       *    value does not parse as that type, a message dialog is shown and
       *    the value is not set.
       *
       * @param value the new value
       * @param row the row
       * @param col the column
       */
      public void setValueAt(Object value, int row, int col)
      {
         // if editing column 1 (column 0 is user-uneditable anyway)
         if (col == 1)
         {
            switch (_data_type)
            {
               case TYPE_DOUBLE_ARRAY:
                  try { new Double(value + ""); }
                  catch (NumberFormatException nfex)
                  {
                     JOptionPane.showMessageDialog(BandTable.this,
                        "The \"" + getColumnName(col) + "\" column accepts only double values.  Please verify input.");
                     return;
                  }
                  break;

               case TYPE_INT_ARRAY:
                  try { new Integer(value + ""); }
                  catch (NumberFormatException nfex)
                  {
                     JOptionPane.showMessageDialog(BandTable.this,
                        "The \"" + getColumnName(col) + "\" column accepts only integer values.  Please verify input.");
                     return;
                  }
                  break;

               case TYPE_OBJECT_ARRAY:
                  break;

               default:
                  throw new IllegalArgumentException(
                     className_ + "::setDefaultValue(): In default, how'd I get here?");
            }

         }

         // If we've passed this point, go ahead and call the parent method
         super.setValueAt(value, row, col);
      }
   }

   //----------------------------------------------------------------------
   public static void main(String[] args)
   {
      JFrame frame = new JFrame("Unit test.");

      frame.getContentPane().setLayout(new GridLayout(1,2));
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      double[] data1 = {1.23, 3.14, 1.11};
      int[]    data2 = {3, 1, 4, 1, 5};
      BandTable table = new BandTable(data1, "Width", new Double(0.01));
      frame.getContentPane().add(table);

      table = new BandTable(data2, "Contour Factor", new Integer(5));
      frame.getContentPane().add(table);

      frame.pack();
      frame.show();
   }

}
